// Stand-in for the Google Mobile Ads banner view: a plain, empty view; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public final void setAdSize(AdSize adSize) {
    }

    public final void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads the banner: here nothing is loaded.
     */
    public final void loadAd(AdRequest adRequest) {
    }
}
