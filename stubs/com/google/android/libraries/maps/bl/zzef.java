// Stand-in for the Google Maps SDK v3 beta's hit candidate: handler, hit-area level and feature.
package com.google.android.libraries.maps.bl;

import com.google.android.libraries.maps.ba.zzay;
import com.google.android.libraries.maps.dc.zzc;

class zzef {
    int zzb;
    final zzc zzc;

    zzef(zzay handler, int level, zzc feature) {
        zzb = level;
        zzc = feature;
    }
}
