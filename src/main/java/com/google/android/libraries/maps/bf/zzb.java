package com.google.android.libraries.maps.bf;

import com.google.android.apps.gmm.map.api.model.zzl;
import com.google.android.apps.gmm.map.api.model.zzo;
import com.google.android.apps.gmm.map.api.model.zzw;
import com.google.android.libraries.maps.hi.zzad;
import com.google.android.libraries.maps.hi.zzv;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Immutable camera position consisting of target, zoom, tilt, bearing and look-ahead point.
 */
public final class zzb implements Serializable {

    /** Default camera position. */
    public static final zzb zza;

    /**
     * Number of camera position properties.
     */
    public static final int zzb;
    // Bit masks of the single camera position properties.
    public static final int zzc;
    public static final int zzd_3;
    public static final int zze_2;
    public static final int zzf_2;
    /** Camera target. */
    public final zzo zzg;
    /** Camera target as a world point. */
    public final zzw zzh;
    /** Zoom, within [2, 21]. */
    public final float zzi;
    /** Tilt in degrees, within [0, 90]. */
    public final float zzj;
    /** Bearing in degrees, within [0, 360). */
    public final float zzk;
    /** Look-ahead point. */
    public final zzf zzl;
    /** Lazily computed view vector. */
    private zzl zzm;
    /** Lazily computed right vector. */
    private zzl zzn;

    static {
        zza builder = new zza().zza(new zzw(0, 0));
        builder.zzb = 20.0F;
        builder.zzc = 0.0F;
        builder.zzd = 0.0F;
        builder.zze_2 = zzf.zza;
        zza = builder.zza();
        // The property count follows the enum, so adding a constant there changes it.
        zzb = zzd.values().length;
        // Each property mask is one bit at the shift its enum constant declares, so masks can be
        // combined with OR into one set of changed properties.
        zzc = 1 << zzd.TARGET_POINT.zzf;
        zzd_3 = 1 << zzd.ZOOM.zzf;
        zze_2 = 1 << zzd.TILT.zzf;
        zzf_2 = 1 << zzd.BEARING.zzf;
    }

    /** Returns the value of the given camera property. */
    public final Object zza(zzd key) {
        // The cases depend on the declaration order of the enum constants; reordering the enum
        // returns the wrong field for a key.
        switch (key.ordinal()) {
            case 0:
                return this.zzh;
            case 1:
                return this.zzi;
            case 2:
                return this.zzj;
            case 3:
                return this.zzk;
            case 4:
                return this.zzl;
            default:
                String keyName = String.valueOf(key);
                int i = String.valueOf(keyName).length();
                StringBuilder sb = new StringBuilder(i + 33);
                sb.append("Invalid camera position property ");
                sb.append(keyName);
                throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Creates a camera position. Zoom is clamped to [2, 21], tilt to [0, 90], bearing is
     * normalized to [0, 360) and the look-ahead point is clamped.
     */
    public zzb(zzo target, float zoom, float tilt, float bearing, zzf lookAhead) {
        zzad.zza(target, "Null camera target");
        zzad.zza(lookAhead, "Null camera lookAhead");
        // Tilt is clamped to [0, 90]; a NaN tilt fails both tests and stays NaN.
        if (tilt <= 0.0F) {
            tilt = 0.0F;
        } else if (tilt > 90.0F) {
            tilt = 90.0F;
        }
        this.zzg = target;
        // The world point is derived once here so lookups of the target as a world point need no
        // conversion.
        this.zzh = com.google.android.apps.gmm.map.api.model.zze.zza(target);
        // Zoom is clamped to [2, 21]; 25 becomes 21 and 1 becomes 2.
        this.zzi = Math.max(2.0F, Math.min(zoom, 21.0F));
        // Adding 0.0 turns a -0.0 tilt into +0.0, so the bit-level comparison in equals treats
        // both as one value.
        this.zzj = tilt + 0.0F;
        // Bearings at or below zero are shifted up by 360 after the remainder, so -90 becomes 270
        // and 0 becomes 360, which the next line turns back into 0.
        if (bearing <= 0.0) {
            bearing = (bearing % 360.0F) + 360.0F;
        }
        // Positive bearings only need the remainder; 450 becomes 90 and 360 becomes 0.
        this.zzk = bearing % 360.0F;
        // The stored look-ahead point is clamped to [-1, 1]; an input already in range is kept as
        // the same instance.
        this.zzl = zzf.zza(lookAhead);
    }

    public static zza zza() {
        return new zza();
    }

    public static zza zza(zzb cameraPosition) {
        return new zza(cameraPosition);
    }

    @Override
    public final int hashCode() {
        Object[] fields = {this.zzg, Float.valueOf(this.zzi), Float.valueOf(this.zzj), Float.valueOf(this.zzk), this.zzl};
        return Arrays.hashCode(fields);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof zzb)) {
            return false;
        }
        zzb other = (zzb) object;
        // Floats are compared by their bits, so NaN equals NaN while 0.0 and -0.0 differ, matching
        // Float.equals as used by hashCode.
        if (!this.zzg.equals(other.zzg) || Float.floatToIntBits(this.zzi) != Float.floatToIntBits(other.zzi) || Float.floatToIntBits(this.zzj) != Float.floatToIntBits(other.zzj) || Float.floatToIntBits(this.zzk) != Float.floatToIntBits(other.zzk) || !this.zzl.equals(other.zzl)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return zzv.zza(this).zza("target", this.zzg).zza("zoom", this.zzi).zza("tilt", this.zzj).zza("bearing", this.zzk).zza("lookAhead", this.zzl).toString();
    }

    /** Returns the unit vector pointing 90 degrees clockwise from the bearing. */
    public final zzl zzb() {
        // Computed lazily without synchronization; concurrent callers may each compute the vector,
        // but they get equal results.
        if (this.zzn == null) {
            this.zzn = zza(this.zzk + 90.0F).zza();
        }
        return this.zzn;
    }

    /** Returns the view vector derived from bearing and tilt, scaled by 65536. */
    public final zzl zzc() {
        zzl vector;
        if (this.zzm == null) {
            // Bearing is measured clockwise from north, so 90 minus bearing gives the angle from
            // the x axis; bearing 0 yields (0, 65536) when flat.
            double bearingRadians = (90.0 - this.zzk) * 0.017453292519943295d;
            float verticalViewVector = (float) Math.cos(bearingRadians);
            float horizontalViewVector = (float) Math.sin(bearingRadians);
            float f = this.zzj;
            // With no tilt the vector lies flat; otherwise the horizontal part shrinks by
            // cos(tilt) and sin(tilt) supplies the vertical part, so tilt 90 gives (0, 0, 65536).
            if (f == 0.0F) {
                vector = new zzl(Math.round(verticalViewVector * 65536.0F), Math.round(horizontalViewVector * 65536.0F));
            } else {
                double tiltRadians = ((double) f) * 0.017453292519943295d;
                float tiltCos = (float) Math.cos(tiltRadians);
                vector = new zzl(Math.round(verticalViewVector * tiltCos * 65536.0F), Math.round(horizontalViewVector * tiltCos * 65536.0F), Math.round(((float) Math.sin(tiltRadians)) * 65536.0F));
            }
            this.zzm = vector;
        }
        return this.zzm;
    }

    /** Converts a bearing in degrees to a unit vector scaled by 65536. */
    public static zzw zza(float bearing) {
        // Bearing 0 gives (0, 65536) and bearing 90 gives (65536, 0), the fixed-point
        // representation of a unit vector.
        double bearingRadians = ((double) bearing) * 0.017453292519943295d;
        return new zzw(Math.round(((float) Math.sin(bearingRadians)) * 65536.0F), Math.round(((float) Math.cos(bearingRadians)) * 65536.0F));
    }
}
