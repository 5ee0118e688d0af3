// Stand-in for the Google Maps SDK v3 beta's gesture handler notified before dispatch.
package com.google.android.libraries.maps.bl;

interface zza {
    void zzg();
}
