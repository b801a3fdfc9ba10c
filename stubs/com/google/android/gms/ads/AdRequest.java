// Stand-in for the Google Mobile Ads SDK, AdMob (com.google.android.gms.ads): not the real SDK; it serves
// no ads. Loads are answered later on the main looper as filled, unless a test called AdView.failNextLoad().
package com.google.android.gms.ads;

/** What a load asks for; the stand-in's requests carry nothing. */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
