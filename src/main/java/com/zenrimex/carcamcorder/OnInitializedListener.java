/*
 * Completion callback that BannerAdProvider.Companion passes to MobileAds.initialize. showAds
 * never consults it.
 */
package com.zenrimex.carcamcorder;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stateless singleton; the status passed to onInitializationComplete is ignored.
 */
final class OnInitializedListener implements OnInitializationCompleteListener {
    public final static OnInitializedListener instance = new OnInitializedListener();

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
    }

}
