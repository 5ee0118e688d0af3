// Stand-in for the Google Maps SDK v3 beta's logging interface zzz: a constant's number.
package com.google.common.logging;

public interface zzz {
    int zza();
}
