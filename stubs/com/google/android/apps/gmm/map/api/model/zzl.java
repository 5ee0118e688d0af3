// Stand-in for the Google Maps SDK v3 beta's integer 3D point (vector).
package com.google.android.apps.gmm.map.api.model;

public class zzl {
    public final int x;
    public final int y;
    public final int z;

    public zzl(int x, int y) {
        this(x, y, 0);
    }

    public zzl(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
