// Stand-in for the Google Maps SDK v3 beta's integer world point, also usable as a camera target.
package com.google.android.apps.gmm.map.api.model;

public class zzw extends zzo {
    public final int x;
    public final int y;

    public zzw(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public zzl zza() {
        return new zzl(x, y);
    }
}
