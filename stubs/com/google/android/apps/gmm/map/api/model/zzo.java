// Stand-in for the Google Maps SDK v3 beta's camera target type.
package com.google.android.apps.gmm.map.api.model;

public class zzo {
}
