package com.zenrimex.carcamcorder;

import android.app.Activity;
import android.view.ViewGroup;

import com.zenrimex.carcamcorder.core.AdProvider;
import com.zenrimex.carcamcorder.core.ProVersionChecker;

/**
 * Screen start-up that runs right after setContentView: shows the banner in the screen's adView
 * container, as the current screens do, when a factory is registered and gives a provider.
 */
final class AppBootstrap {
    private final Activity activity;

    AppBootstrap(Activity activity) {
        this.activity = activity;
    }

    void init() {
        AdProvider.AdProviderFactory factory = ProVersionChecker.instance.getAdProviderFactory();
        AdProvider provider = factory != null ? factory.createProvider(activity) : null;
        if (provider != null) {
            provider.showAds(activity, (ViewGroup) activity.findViewById(R.id.adView));
        }
    }
}
