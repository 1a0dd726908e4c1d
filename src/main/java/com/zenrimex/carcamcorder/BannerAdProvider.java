/*
 * Shows a standard banner in a given container unless ads are paused or the build is pro.
 * shouldShowAds compares the current time with a stored ads_free_time. showAds then replaces the
 * container's children with a new AdView and loads a request built with three registered test
 * devices. The companion starts the Mobile Ads SDK when BannerAdFactory is constructed.
 */
package com.zenrimex.carcamcorder;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zenrimex.carcamcorder.core.AdProvider;
import com.zenrimex.carcamcorder.core.ProVersionChecker;

import java.util.Calendar;
import java.util.Date;

final public class BannerAdProvider implements AdProvider {
    private final AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        builder.addTestDevice("AB2D0F45BB9849A3CAD1FDFE2139795B");
        builder.addTestDevice("403E118A6208A7CE5D930E5BC6A7BD2F");
        builder.addTestDevice("3C34058B5BA480BC4328B9A0ED94AAFE");

        return builder.build();
    }

    private final boolean shouldShowAds(Context context) {
        Calendar instance = Calendar.getInstance();
        Date time = instance.getTime();
        long currentTime = time.getTime();
        // Milliseconds since the epoch until which ads stay hidden. The default of 0 means ads
        // show when the key was never written. Example: a value one hour ahead of now hides ads
        // for that hour.
        long adsFreeTime = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getLong("ads_free_time", 0L);

        Log.e("ds", "curTime = " + new Date(currentTime) + ", adsFreeTime = " + new Date(adsFreeTime) + ", need display " + (adsFreeTime <= currentTime));

        // Both conditions must hold, and a stored time equal to now counts as expired.
        return adsFreeTime <= currentTime && !ProVersionChecker.instance.isProBuild(context);
    }

    @Override
    public void showAds(Context context, ViewGroup adsContainer) {
        if (!shouldShowAds(context)) {
            return;
        }

        AdView adView = new AdView(context);

        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");

        // Each call discards whatever the container held, including a banner from an earlier call.
        adsContainer.removeAllViews();
        adsContainer.addView(adView);

        adView.loadAd(buildAdRequest());
    }

    public static final class Companion {
        private Companion() {
        }

        public final void initialize(Context context) {
            MobileAds.initialize(context, OnInitializedListener.instance);
        }
    }

    public static final Companion companion = new Companion();
}
