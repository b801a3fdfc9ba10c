// Stand-in for the Google Mobile Ads SDK, AdMob (com.google.android.gms.ads): not the real SDK; it serves
// no ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

/** A full-screen ad: show() only toasts "Ad", then reports it closed. */
public class InterstitialAd {

    private final Context context;

    private AdListener adListener;

    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        StandIn.answer(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        }, () -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing unless a load was filled; an ad is shown once. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
        StandIn.post(() -> {
            if (adListener != null) adListener.onAdClosed();
        });
    }
}
