// Stand-in for the Google Mobile Ads ad size; BANNER is the standard banner.
package com.google.android.gms.ads;

final public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
