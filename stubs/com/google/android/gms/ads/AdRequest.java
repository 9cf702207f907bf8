// Stand-in for Google Mobile Ads' AdRequest: the options of one ad request.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    final boolean childDirected;
    final List<String> testDevices;

    private AdRequest(Builder builder) {
        childDirected = builder.childDirected;
        testDevices = new ArrayList<String>(builder.testDevices);
    }

    public static class Builder {
        private boolean childDirected;
        private final List<String> testDevices = new ArrayList<String>();

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        /**
         * The id is only kept: the SDK serves test ads to listed devices, but this stub's views
         * never read the request.
         */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
