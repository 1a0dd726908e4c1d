// Stand-in for the Google Mobile Ads banner view: a plain, empty view; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class f extends FrameLayout {
    public f(Context context) {
        super(context);
    }

    public final void setAdSize(e adSize) {
    }

    public final void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads the banner: here nothing is loaded.
     */
    public final void a(d adRequest) {
    }
}
