// Stand-in for the Google Maps SDK v3 beta's gesture dispatch task.
package com.google.android.libraries.maps.bl;

import com.google.android.libraries.maps.ba.zzay;
import com.google.android.libraries.maps.ba.zzx;

final class zzbg implements Runnable {
    zzbg(zzay handler, zzx gesture) {
    }

    @Override
    public void run() {
    }
}
