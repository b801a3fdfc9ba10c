// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; it serves no
// ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.facebook.ads;

import android.content.Context;
import android.widget.Toast;

/** A full-screen ad: show() only toasts "Ad", then reports it dismissed. */
public class InterstitialAd implements Ad {

    private final Context context;

    private InterstitialAdListener adListener;

    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        StandIn.answer(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded(this);
        }, () -> {
            if (adListener != null) adListener.onError(this, new AdError());
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /** Returns false, showing nothing, unless a load was filled. */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
        StandIn.post(() -> {
            if (adListener != null) adListener.onInterstitialDismissed(this);
        });
        return true;
    }
}
