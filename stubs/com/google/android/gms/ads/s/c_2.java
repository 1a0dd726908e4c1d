// Stand-in for the Google Mobile Ads initialisation listener: called back with the status.
package com.google.android.gms.ads.s;

public interface c_2 {
    void a(b_2 status);
}
