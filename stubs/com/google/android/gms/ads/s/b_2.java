// Stand-in for the Google Mobile Ads initialisation status: whether initialising finished.
package com.google.android.gms.ads.s;

final public class b_2 {
    private final boolean ready;

    public b_2(boolean ready) {
        this.ready = ready;
    }

    public final boolean isReady() {
        return ready;
    }
}
