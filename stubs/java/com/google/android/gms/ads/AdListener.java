/*
 * Stand-in for the Google Mobile Ads AdListener. The app subclasses it to hear about ad events;
 * every callback does nothing by default. No ad is ever loaded, so nothing calls these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
