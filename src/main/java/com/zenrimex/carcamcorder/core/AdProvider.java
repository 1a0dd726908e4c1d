/*
 * Contract for filling a container with ads, plus the factory type that ProVersionChecker stores.
 * A factory may return null when a build shows no ads.
 */
package com.zenrimex.carcamcorder.core;

import android.content.Context;
import android.view.ViewGroup;

public interface AdProvider {
    void showAds(Context context, ViewGroup adsContainer);

    public interface AdProviderFactory {
        AdProvider createProvider(Context context);
    }
}
