// Stand-in for the Google Maps SDK v3 beta's map renderer state sink.
package com.google.android.libraries.maps.bd;

public interface zzs {
    void zza(Object state);

    void zzb(Object state, Object extra);
}
