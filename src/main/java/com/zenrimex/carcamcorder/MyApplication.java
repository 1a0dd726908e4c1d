/*
 * Application entry point. super.onCreate runs first so the app context and storage exist, and
 * then a BannerAdFactory, which starts Mobile Ads, is registered with ProVersionChecker.
 */
package com.zenrimex.carcamcorder;

import com.zenrimex.carcamcorder.core.CoreApplication;
import com.zenrimex.carcamcorder.core.ProVersionChecker;

final public class MyApplication extends CoreApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ProVersionChecker.instance.setAdProviderFactory(new BannerAdFactory(this));
    }
}
