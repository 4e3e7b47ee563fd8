/*
 * Stand-in for the Google Mobile Ads InterstitialAd (a full-screen ad). The setters keep their
 * values and loadAd only keeps the request: no ad is ever loaded, so isLoaded() is always false,
 * show() does nothing and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private AdRequest adRequest;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
