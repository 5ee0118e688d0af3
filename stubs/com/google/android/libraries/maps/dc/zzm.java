// Stand-in for the Google Maps SDK v3 beta's point hit target.
package com.google.android.libraries.maps.dc;

import com.google.android.apps.gmm.map.api.model.zzw;
import com.google.android.libraries.maps.bd.zzs;

public class zzm extends zzn {
    public zzm(zzw point, zzs map) {
        super(point, 0, map);
    }
}
