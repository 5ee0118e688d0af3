// Stand-in for the Google Maps SDK v3 beta's hit candidate of a feature with a token.
package com.google.android.libraries.maps.bl;

import com.google.android.libraries.maps.ba.zzay;
import com.google.android.libraries.maps.dc.zzc;

final class zzbr extends zzef {
    zzbr(zzay handler, int level, zzc feature, Object token, Object extra) {
        super(handler, level, feature);
    }
}
