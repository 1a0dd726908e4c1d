// Stand-in for the Google Mobile Ads banner view: a plain view that keeps its size, unit id and the last request; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class f extends FrameLayout {
    private e adSize;
    private String adUnitId;
    private d adRequest;

    public f(Context context) {
        super(context);
    }

    public final void setAdSize(e adSize) {
        this.adSize = adSize;
    }

    public final e getAdSize() {
        return adSize;
    }

    public final void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Loads the banner: here the request is only kept.
     */
    public final void a(d adRequest) {
        this.adRequest = adRequest;
    }

    public final d getAdRequest() {
        return adRequest;
    }
}
