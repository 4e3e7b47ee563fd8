/*
 * Stand-in for the Google Mobile Ads NativeExpressAdView: the same empty view as the AdView
 * stand-in. No ad is ever loaded and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
