// Stand-in for the Google Mobile Ads ad request: keeps the test device ids it was built with.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final public class d {
    private final List<String> testDevices;

    private d(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<>(testDevices));
    }

    public final List<String> getTestDevices() {
        return testDevices;
    }

    /**
     * Collects test device ids; a() builds the request.
     */
    public static final class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        public final a_2 b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public final d a() {
            return new d(testDevices);
        }
    }
}
