// Stand-in for the Google Maps SDK v3 beta's gesture type.
package com.google.android.libraries.maps.ba;

public enum zzx {
    TAP, LONG_PRESS
}
