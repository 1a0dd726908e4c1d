// Stand-in for the Google Mobile Ads ad request: test device ids are taken and not kept, as nothing reads them.
package com.google.android.gms.ads;

final public class d {
    private d() {
    }

    /**
     * Takes test device ids; a() builds the request.
     */
    public static final class a_2 {
        public final a_2 b(String deviceId) {
            return this;
        }

        public final d a() {
            return new d();
        }
    }
}
