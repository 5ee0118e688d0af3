// Stand-in for the Google Maps SDK v3 beta's gesture dispatch task.
package com.google.android.libraries.maps.bl;

import com.google.android.apps.gmm.map.api.model.zzw;

final class zzbd implements Runnable {
    zzbd(zzbh dispatcher, zzw point) {
    }

    @Override
    public void run() {
    }
}
