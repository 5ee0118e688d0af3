// Stand-in for the Google Maps SDK v3 beta's precondition checks.
package com.google.android.libraries.maps.hi;

import java.util.Objects;

public final class zzad {
    public static <T> T zza(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static <T> T zza(T reference, String message) {
        return Objects.requireNonNull(reference, message);
    }
}
