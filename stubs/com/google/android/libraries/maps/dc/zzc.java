// Stand-in for the Google Maps SDK v3 beta's map feature.
package com.google.android.libraries.maps.dc;

public interface zzc {
    void zzj();
}
