// Stand-in for the Google Maps SDK v3 beta's gesture session.
package com.google.android.libraries.maps.bl;

import com.google.android.libraries.maps.bd.zzs;
import com.google.android.libraries.maps.dc.zzc;
import com.google.android.libraries.maps.dc.zzi;
import com.google.android.libraries.maps.dc.zzn;
import com.google.android.libraries.maps.ba.zzx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

final class zzay {
    static final Comparator<zzc> zza = (a, b) -> 0;
    /** Candidates with the smallest hit area first. */
    static final Comparator<zzef> zzb = (a, b) -> Integer.compare(a.zzb, b.zzb);
    /** Long presses take a point hit target. */
    static final int[] zzc = {0};
    float zzd;
    float zze;
    final List<zzc> zzf = new ArrayList<>();
    boolean zzg;
    final Map<zzc, com.google.android.libraries.maps.ba.zzay> zzh = new HashMap<>();
    zzs zzi;
    final zzbc zzj = new zzbc();
    final zzbc zzk = new zzbc();
    final Semaphore zzl = new Semaphore(1);
    zzs zzn;
    zzbh zzo;
    Executor zzp;

    static zzi zza(zzc feature, zzx gesture, zzn target) {
        return null;
    }
}
