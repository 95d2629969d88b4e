// Stand-in for the ad SDK (no network): com.google.android.gms.ads.AdRequest, the readable name of c.e.b.a.a.e_2.
package com.google.android.gms.ads;

import c.e.b.a.a.e_2;

public class AdRequest extends e_2 {

    public AdRequest(Builder builder) {
        super(builder);
    }

    public static class Builder extends e_2.a_2 {

        public Builder addTestDevice(String deviceId) {
            a.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
