/*
 * Stand-in for the Google Mobile Ads AdRequest. A request carries nothing; the app only builds
 * one and hands it to loadAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
