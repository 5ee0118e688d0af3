// Stand-in for the Google Maps SDK v3 beta's gesture handler type.
package com.google.android.libraries.maps.ba;

public interface zzay {
}
