// Stand-in for the Google Maps SDK v3 beta's hit target around a point.
package com.google.android.libraries.maps.dc;

import com.google.android.apps.gmm.map.api.model.zzw;
import com.google.android.libraries.maps.bd.zzs;

public class zzn {
    public zzn(zzw point, float halfWidth, zzs map) {
    }
}
