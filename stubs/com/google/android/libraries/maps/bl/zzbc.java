// Stand-in for the Google Maps SDK v3 beta's pending map state of a gesture session.
package com.google.android.libraries.maps.bl;

final class zzbc {
    Object zza;
    Object zzb;
    Object zzc;
}
