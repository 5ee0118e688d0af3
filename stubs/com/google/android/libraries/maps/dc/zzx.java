// Stand-in for the Google Maps SDK v3 beta's feature with a token.
package com.google.android.libraries.maps.dc;

public interface zzx extends zzc {
    Object zze();

    Object f_();
}
