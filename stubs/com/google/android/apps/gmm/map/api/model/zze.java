// Stand-in for the Google Maps SDK v3 beta's target conversion helper.
package com.google.android.apps.gmm.map.api.model;

public final class zze {
    /** The world point of a camera target; the targets here are world points already. */
    public static zzw zza(zzo target) {
        return (zzw) target;
    }
}
