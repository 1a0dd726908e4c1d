// Stand-in for the Google Mobile Ads entry point: there is no ad service to start, so it calls back at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.s.b_2;
import com.google.android.gms.ads.s.c_2;

final public class j {
    private j() {
    }

    public static void a(Context context, c_2 listener) {
        listener.a(new b_2());
    }
}
