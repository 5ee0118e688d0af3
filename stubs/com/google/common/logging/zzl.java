// Stand-in for the Google Maps SDK v3 beta's logging interface zzl.
package com.google.common.logging;

public interface zzl {
}
