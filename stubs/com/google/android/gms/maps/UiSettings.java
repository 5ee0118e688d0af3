package com.google.android.gms.maps;

// Stand-in for the Google Maps SDK's UI settings (the plain surface draws no controls).
public class UiSettings {
	/**
	 * Ignored here; the SDK shows or hides the compass.
	 */
	public void setCompassEnabled(boolean enabled) {
	}
}
