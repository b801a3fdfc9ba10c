// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; it serves no
// ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.facebook.ads;

/** As in the SDK, an adapter: each callback does nothing until a subclass overrides it. */
public abstract class AbstractAdListener implements InterstitialAdListener {

    @Override
    public void onError(Ad ad, AdError adError) {
        // Nothing to do by default.
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Nothing to do by default.
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Nothing to do by default.
    }
}
