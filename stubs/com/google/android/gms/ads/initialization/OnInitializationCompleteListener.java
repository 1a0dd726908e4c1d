// Stand-in for the Google Mobile Ads initialisation listener: called back with the status.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
