// Stand-in for the Google Mobile Ads SDK, AdMob (com.google.android.gms.ads): not the real SDK; it serves
// no ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A banner declared in a layout: once a load is filled it shows a plain grey box with the word "Ad".
 * Layout attributes (ad size, ad unit) are not read.
 */
public class AdView extends TextView {

    private static final int BANNER_HEIGHT_DP = 50;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** For tests: the next load of any ad of this SDK, banner or interstitial, reports an error. */
    public static void failNextLoad() {
        StandIn.failNextLoad();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        StandIn.answer(() -> {
            setMinHeight(Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density));
            setBackgroundColor(Color.LTGRAY);
            setTextColor(Color.DKGRAY);
            setText("Ad");
            if (adListener != null) adListener.onAdLoaded();
        }, () -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }
}
