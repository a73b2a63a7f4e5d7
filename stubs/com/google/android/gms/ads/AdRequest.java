// A plain stand-in for Google's ad service (play-services-ads), which no registry serves and which
// can't be reached here: a request carries nothing, and no ad is ever loaded for it.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
