package com.zenrimex.carcamcorder;

/**
 * Stateless singleton; the status passed to a(...) is ignored.
 */
final class OnInitializedListener implements com.google.android.gms.ads.s.c_2 {
    public final static OnInitializedListener instance = new OnInitializedListener();

    @Override
    public final void a(com.google.android.gms.ads.s.b_2 status) {
    }

}
