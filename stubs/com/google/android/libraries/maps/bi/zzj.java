// Stand-in for the Google Maps SDK v3 beta's missed-gesture event.
package com.google.android.libraries.maps.bi;

public class zzj {
}
