package com.zenrimex.carcamcorder;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.d;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.j;
import com.zenrimex.carcamcorder.core.AdProvider;
import com.zenrimex.carcamcorder.core.ProVersionChecker;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

final public class BannerAdProvider implements AdProvider {
    private final d buildAdRequest() {
        d.a_2 builder = new d.a_2();

        builder.b("AB44936552EF839404CCBBBA35B8C8D3");
        builder.b("40D26C987CB761C86A6F40BAC9143E90");
        builder.b("3C14E26D989EC132AE6737EAA51EEDF1");

        d adRequest = builder.a();
        return adRequest;
    }

    /**
     * Ads show only when ads_free_time is at or before now and the build is not pro.
     */
    private final boolean shouldShowAds(Context context) {
        Calendar instance = Calendar.getInstance();
        Date time = instance.getTime();
        long currentTime = time.getTime();
        // Millisecond timestamp; a missing value reads as 0, so ads show by default.
        long adsFreeTime = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getLong("ads_free_time", 0L);

        Log.e("ds", "curTime = " + new Date(currentTime) + ", adsFreeTime = " + new Date(adsFreeTime) + ", need display " + (adsFreeTime <= currentTime));

        return adsFreeTime <= currentTime && !ProVersionChecker.instance.isProBuild(context);
    }

    @Override
    public void showAds(Context context, ViewGroup adsContainer) {
        if (!shouldShowAds(context)) {
            return;
        }

        WeakReference<Context> weakReference = new WeakReference<>(context);

        com.google.android.gms.ads.f adView = new com.google.android.gms.ads.f(context);

        adView.setAdSize(e.m);
        adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");

        // Clears the container first so repeated calls leave a single banner.
        adsContainer.removeAllViews();
        adsContainer.addView(adView);

        adView.a(buildAdRequest());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Passes the shared listener, which ignores the status it receives.
         */
        public final void initialize(Context context) {
            j.a(context, OnInitializedListener.instance);
        }
    }

    public static final Companion companion = new Companion(null);
}
