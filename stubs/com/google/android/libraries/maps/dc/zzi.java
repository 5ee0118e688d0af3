// Stand-in for the Google Maps SDK v3 beta's hit result.
package com.google.android.libraries.maps.dc;

import com.google.android.apps.gmm.map.api.model.zzw;

public class zzi {
    public Object zze;
    public Object zzf;

    public void zza(zzw point) {
    }
}
