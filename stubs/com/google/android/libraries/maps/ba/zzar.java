// Stand-in for the Google Maps SDK v3 beta's chosen hit result.
package com.google.android.libraries.maps.ba;

public interface zzar {
    zzay zza();
}
