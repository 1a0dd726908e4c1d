// Stand-in for the Google Mobile Ads ad request: test device ids are taken and not kept, as nothing reads them.
package com.google.android.gms.ads;

final public class AdRequest {
    private AdRequest() {
    }

    /**
     * Takes test device ids; build() builds the request.
     */
    public static final class Builder {
        public final Builder addTestDevice(String deviceId) {
            return this;
        }

        public final AdRequest build() {
            return new AdRequest();
        }
    }
}
