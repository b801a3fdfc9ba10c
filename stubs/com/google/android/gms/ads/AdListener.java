// Stand-in for the Google Mobile Ads SDK, AdMob (com.google.android.gms.ads): not the real SDK; it serves
// no ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.google.android.gms.ads;

/** As in the SDK, an adapter: each callback does nothing until a subclass overrides it. */
public abstract class AdListener {

    public void onAdLoaded() {
        // Nothing to do by default.
    }

    public void onAdFailedToLoad(int errorCode) {
        // Nothing to do by default.
    }

    public void onAdClosed() {
        // Nothing to do by default.
    }
}
