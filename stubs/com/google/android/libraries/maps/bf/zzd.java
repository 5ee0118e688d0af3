// Stand-in for the Google Maps SDK v3 beta's camera position properties.
package com.google.android.libraries.maps.bf;

public enum zzd {
    TARGET_POINT, ZOOM, TILT, BEARING, LOOK_AHEAD;

    /** Bit shift of the property in a mask of properties. */
    public final int zzf = ordinal();
}
