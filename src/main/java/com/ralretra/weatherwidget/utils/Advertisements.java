/*
 * Creates AdMob ad views of several sizes and places them in layout containers. Each factory
 * method builds a native express or banner view, takes its size from Const and its unit id from
 * string resources, attaches a listener, and starts loading with the shared Const.AD_REQUEST. It
 * returns the view at once, before any ad arrives. The add methods then move such a view into a
 * container, detaching it from any earlier parent first, so one view can be reused across screens.
 */
package com.ralretra.weatherwidget.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.weather.Const;

public class Advertisements {

    /**
     * Does nothing when the ad view is null, leaving the container as it was; any exception while
     * moving the view is swallowed.
     */
    public static void addNativeAdsToContainer(ViewGroup adsContainer, NativeExpressAdView nativeAdView) {
        try {
            if (nativeAdView != null) {
                // A view can have only one parent, so it is detached first; clearing the old
                // parent removes every child it holds, not just the ad.
                if (nativeAdView.getParent() != null) {
                    ((ViewGroup) nativeAdView.getParent()).removeAllViews();
                }
                adsContainer.setVisibility(View.VISIBLE);
                // Clearing the container first keeps it to a single ad when the method is called
                // again.
                adsContainer.removeAllViews();
                adsContainer.addView(nativeAdView);
            }
        } catch (Exception e) {
        }
    }

    public static void addBannerAdsToContainer(ViewGroup adsContainer, AdView adView) {
        try {
            if (adView != null) {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                adsContainer.setVisibility(View.VISIBLE);
                adsContainer.removeAllViews();
                adsContainer.addView(adView);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the list-weather size constants and the medium native unit id; the view is not set to
     * GONE here, so it keeps its default visibility unless the caller hides it.
     */
    public static NativeExpressAdView initNativeAdInListView(final Context activity, AdListener adsListener) {
        AdSize adSize = new AdSize(Const.ADS_NATIVE_WIDTH_IN_LIST_WEATHER, Const.ADS_NATIVE_HEIGHT_IN_LIST_WEATHER);
        final NativeExpressAdView nativeAds = new NativeExpressAdView(activity);
        nativeAds.setAdSize(adSize);
        nativeAds.setAdUnitId(activity.getResources().getString(R.string.native_ads_id_medium));
        nativeAds.loadAd(Const.AD_REQUEST);
        nativeAds.setAdListener(adsListener);
        return nativeAds;
    }

    public static NativeExpressAdView initNativeAdsHomeScreen(Context context, AdListener adsListener) {
        AdSize adSize = new AdSize(Const.ADS_NATIVE_WIDTH_IN_LIST, Const.ADS_NATIVE_HEIGHT_IN_LIST);
        NativeExpressAdView nativeAds = new NativeExpressAdView(context);
        nativeAds.setAdSize(adSize);
        nativeAds.setAdUnitId(context.getResources().getString(R.string.native_ads_id_small));
        nativeAds.setAdListener(adsListener);
        nativeAds.loadAd(Const.AD_REQUEST);
        // Starts hidden, so it takes no layout space until the caller makes it visible.
        nativeAds.setVisibility(View.GONE);
        return nativeAds;
    }

    /**
     * Uses the standard banner size rather than a Const size, and like the home-screen native view
     * it starts hidden.
     */
    public static AdView initBannerAd(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getResources().getString(R.string.admob_banner_id));
        adView.setAdListener(listener);
        adView.loadAd(Const.AD_REQUEST);
        adView.setVisibility(View.GONE);
        return adView;
    }

    public static NativeExpressAdView getInstanceNativeAdViewDialogExit(Context context) {
        AdSize adSize = new AdSize(Const.ADS_NATIVE_WIDTH_DIALOG_EXIT, Const.ADS_NATIVE_HEIGHT_DIALOG_EXIT);
        final NativeExpressAdView nativeAdView = new NativeExpressAdView(context);
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(context.getResources().getString(R.string.native_ads_id_exit_app));
        // The view hides itself on a failed load and shows itself once an ad arrives, so callers
        // need no listener of their own.
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                nativeAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nativeAdView.setVisibility(View.VISIBLE);
            }
        });
        nativeAdView.loadAd(Const.AD_REQUEST);
        // Stays hidden until the listener above reports a loaded ad.
        nativeAdView.setVisibility(View.GONE);

        return nativeAdView;
    }

    /**
     * Same pattern as the exit-dialog view, with the home size constants and the large native unit
     * id.
     */
    public static NativeExpressAdView getInstancesNativeAdViewHome(Context context) {

        AdSize adSize = new AdSize(Const.ADS_NATIVE_WIDTH_IN_HOME, Const.ADS_NATIVE_HEIGHT_IN_HOME);
        final NativeExpressAdView nativeAdView = new NativeExpressAdView(context);
        nativeAdView.setAdSize(adSize);
        nativeAdView.setAdUnitId(context.getResources().getString(R.string.native_ads_id_large));
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                nativeAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nativeAdView.setVisibility(View.VISIBLE);
            }
        });
        nativeAdView.loadAd(Const.AD_REQUEST);
        nativeAdView.setVisibility(View.GONE);

        return nativeAdView;
    }
}
