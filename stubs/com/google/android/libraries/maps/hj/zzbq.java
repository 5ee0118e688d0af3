// Stand-in for the Google Maps SDK v3 beta's list copy.
package com.google.android.libraries.maps.hj;

import java.util.ArrayList;
import java.util.Collection;

public class zzbq<E> extends ArrayList<E> {
    zzbq(Collection<E> items) {
        super(items);
    }
}
