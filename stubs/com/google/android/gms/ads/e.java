// Stand-in for the Google Mobile Ads ad size; m is the standard banner.
package com.google.android.gms.ads;

final public class e {
    public static final e m = new e();

    private e() {
    }
}
