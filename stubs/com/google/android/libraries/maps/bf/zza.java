// Stand-in for the Google Maps SDK v3 beta's camera position builder.
package com.google.android.libraries.maps.bf;

import com.google.android.apps.gmm.map.api.model.zzo;
import com.google.android.apps.gmm.map.api.model.zzw;

public final class zza {
    private zzo zza;
    public float zzb;
    public float zzc;
    public float zzd;
    public zzf zze_2;

    public zza() {
    }

    public zza(zzb position) {
        zza = position.zzg;
        zzb = position.zzi;
        zzc = position.zzj;
        zzd = position.zzk;
        zze_2 = position.zzl;
    }

    public zza zza(zzw target) {
        zza = target;
        return this;
    }

    public zzb zza() {
        return new zzb(zza, zzb, zzc, zzd, zze_2);
    }
}
