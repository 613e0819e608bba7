// Stand-in for Google's ads SDK, which is not served here: the ad request that AdView takes. No ad
// is fetched, so the test devices named in it go nowhere.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Ignores the device ID, which the SDK's builder records.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
