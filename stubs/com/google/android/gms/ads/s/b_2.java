// Stand-in for the Google Mobile Ads initialisation status.
package com.google.android.gms.ads.s;

final public class b_2 {
}
