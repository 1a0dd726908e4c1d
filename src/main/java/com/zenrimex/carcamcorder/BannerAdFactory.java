/*
 * Ad factory that MyApplication registers. Constructing it initializes Mobile Ads, and
 * createProvider returns a BannerAdProvider, or null for a pro build, so callers must handle null.
 */
package com.zenrimex.carcamcorder;

import android.content.Context;

import com.zenrimex.carcamcorder.core.AdProvider;
import com.zenrimex.carcamcorder.core.ProVersionChecker;

final public class BannerAdFactory implements AdProvider.AdProviderFactory {
    @Override
    public AdProvider createProvider(Context context) {
        boolean isPro = ProVersionChecker.instance.isProBuild(context);

        if (isPro) {
            return null;
        } else {
            return new BannerAdProvider();
        }
    }

    public BannerAdFactory(Context context) {
        BannerAdProvider.companion.initialize(context);
    }
}
