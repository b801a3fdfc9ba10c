// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; it serves no
// ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: once a load is filled it shows a plain grey box with the word "Ad". */
public class AdView extends TextView implements Ad {

    private final AdSize adSize;

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
        setGravity(Gravity.CENTER);
    }

    /** For tests: the next load of any ad of this SDK, banner or interstitial, reports an error. */
    public static void failNextLoad() {
        StandIn.failNextLoad();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        StandIn.answer(() -> {
            setMinHeight(Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density));
            setBackgroundColor(Color.LTGRAY);
            setTextColor(Color.DKGRAY);
            setText("Ad");
            if (adListener != null) adListener.onAdLoaded(this);
        }, () -> {
            if (adListener != null) adListener.onError(this, new AdError());
        });
    }
}
