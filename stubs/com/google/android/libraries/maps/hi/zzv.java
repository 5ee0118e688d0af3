// Stand-in for the Google Maps SDK v3 beta's toString helper: "Name{key=value, ...}".
package com.google.android.libraries.maps.hi;

public final class zzv {
    private final StringBuilder mText;
    private String mSeparator = "";

    private zzv(Object self) {
        mText = new StringBuilder(self.getClass().getSimpleName()).append('{');
    }

    public static zzv zza(Object self) {
        return new zzv(self);
    }

    public zzv zza(String name, Object value) {
        mText.append(mSeparator).append(name).append('=').append(value);
        mSeparator = ", ";
        return this;
    }

    @Override
    public String toString() {
        return mText + "}";
    }
}
