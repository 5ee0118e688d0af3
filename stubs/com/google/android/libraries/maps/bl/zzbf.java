// Stand-in for the Google Maps SDK v3 beta's gesture dispatch task.
package com.google.android.libraries.maps.bl;

import com.google.android.apps.gmm.map.api.model.zzw;
import com.google.android.libraries.maps.ba.zzar;

final class zzbf implements Runnable {
    zzbf(zzbh dispatcher, zzar chosen, zzw point) {
    }

    @Override
    public void run() {
    }
}
