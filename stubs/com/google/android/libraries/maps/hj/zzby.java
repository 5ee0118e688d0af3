// Stand-in for the Google Maps SDK v3 beta's list copy factory.
package com.google.android.libraries.maps.hj;

import java.util.List;

public final class zzby {
    public static <E> zzbq<E> zza(List<E> items) {
        return new zzbq<>(items);
    }
}
