/*
 * Holds an immutable 2D point whose coordinates are meant to lie in [-1, 1], with equality on
 * exact float bits and helpers that map each coordinate to [0, 1]. The static clamp helper forces
 * both coordinates into range, turning NaN into 0, and returns the same instance when no
 * coordinate changes.
 */
package com.google.android.libraries.maps.bf;

import android.support.v4.math.MathUtils;

import com.google.android.libraries.maps.hi.zzv;

import java.io.Serializable;
import java.util.Arrays;

/**
 Point with coordinates normalized to [-1.0, 1.0].
 */
public final class zzf implements Serializable {

    /** The origin (0, 0). */
    public static final zzf zza = new zzf(0.0F, 0.0F);
    /** Normalized x coordinate. */
    public final float zzb;
    /** Normalized y coordinate. */
    public final float zzc;

    public zzf(float x, float y) {
        this.zzb = x;
        this.zzc = y;
    }

    @Override
    public final boolean equals(Object object) {
        // Comparing floatToIntBits rather than == makes NaN equal to NaN and keeps equals
        // consistent with hashCode, which hashes the boxed Floats.
        return this == object || ((object instanceof zzf) && Float.floatToIntBits(this.zzb) == Float.floatToIntBits(((zzf) object).zzb) && Float.floatToIntBits(this.zzc) == Float.floatToIntBits(((zzf) object).zzc));
    }

    @Override
    public final int hashCode() {
        Object[] fields = new Object[2];
        fields[0] = Float.valueOf(this.zzb);
        fields[1] = Float.valueOf(this.zzc);
        return Arrays.hashCode(fields);
    }

    @Override
    public final String toString() {
        return zzv.zza(this).zza("x", this.zzb).zza("y", this.zzc).toString();
    }

    /** Returns x value in [0.0, 1.0] range. */
    public final float zza() {
        // Maps [-1, 1] linearly onto [0, 1]: -1 gives 0, 0 gives 0.5 and 1 gives 1.
        return (this.zzb + 1.0F) / 2.0f;
    }

    /** Returns y value in [0.0, 1.0] range. */
    public final float zzb() {
        return (this.zzc + 1.0F) / 2.0f;
    }

    /** Clamps both coordinates to [-1.0, 1.0], mapping NaN to 0; returns the same point if nothing changes. */
    public static zzf zza(zzf point) {
        float clampedFloatX = Float.isNaN(point.zzb) ? 0.0F : MathUtils.clamp(point.zzb, -1.0F, 1.0F);
        float clampedFloatY = Float.isNaN(point.zzc) ? 0.0F : MathUtils.clamp(point.zzc, -1.0F, 1.0F);
        // An in-range point comes back as the same object, while NaN or an out-of-range value
        // yields a new point; for example (1.5, 0.2) becomes (1.0, 0.2).
        return (Float.floatToIntBits(clampedFloatX) == Float.floatToIntBits(point.zzb) && Float.floatToIntBits(clampedFloatY) == Float.floatToIntBits(point.zzc)) ? point : new zzf(clampedFloatX, clampedFloatY);
    }
}
