// Stand-in for the Google Maps SDK v3 beta's gesture dispatcher.
package com.google.android.libraries.maps.bl;

import com.google.android.apps.gmm.map.api.model.zzw;
import com.google.android.libraries.maps.ba.zzar;

import java.util.List;

final class zzbh {
    int[] zzc;
    zza zza;

    interface zza {
        zzar zza(List candidates, zzw point);
    }
}
