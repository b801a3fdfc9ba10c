/*
 * Loads Facebook Audience Network banners and interstitials for MainActivity, reporting each
 * result to AdCallback tagged FACEBOOK plus the ad type. The banner AdView is built in code and
 * placed into the given container only once it has loaded. A dismissed interstitial triggers a new
 * load. showAdDialog needs loadInterstitialAd to have run first, as it calls show on the stored
 * interstitial.
 */
package uk.hd.video.player.util.ads;

import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.lang.ref.WeakReference;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.R;

public final class FacebookAdManager {

    private WeakReference<MainActivity> activityRef;

    private AdContract.AdCallback listener;

    private InterstitialAd interstitialAd;

    public FacebookAdManager(MainActivity activity, AdContract.AdCallback listener){
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    public final void loadBannerAd(LinearLayout bannerContainer){
        // The placement id comes from the facebook_banner_ad string, and the size is the fixed
        // banner that is 50 dp high.
        final AdView bannerAd = new AdView(activityRef.get(),
                activityRef.get().getResources().getString(R.string.facebook_banner_ad), AdSize.BANNER_HEIGHT_50);
        bannerAd.setAdListener(new AbstractAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // Clears the container before adding, so repeated loads leave one banner instead
                // of a stack.
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerAd);
                if (listener != null)
                    listener.onAdLoaded(AdContract.AdProvider.FACEBOOK, AdContract.AdType.BANNER);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null)
                    listener.onAdFailed(AdContract.AdProvider.FACEBOOK, AdContract.AdType.BANNER);
            }
        });
        // On error nothing is added, and whatever the container held stays in place.
        bannerAd.loadAd();
    }

    public final void loadInterstitialAd() {
        // Each call replaces the stored interstitial, so isInterstitialLoaded reports on the
        // newest request.
        interstitialAd = new InterstitialAd(activityRef.get(),
                activityRef.get().getResources().getString(R.string.facebook_interstitial_ad));
        interstitialAd.setAdListener(new AbstractAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null)
                    listener.onAdLoaded(AdContract.AdProvider.FACEBOOK, AdContract.AdType.INTERSTITIAL);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null)
                    listener.onAdFailed(AdContract.AdProvider.FACEBOOK, AdContract.AdType.INTERSTITIAL);
            }

            @Override
            public void onInterstitialDismissed(Ad adError) {
                super.onInterstitialDismissed(adError);
                // Loads a replacement right after dismissal, so the next showAdDialog has an ad
                // ready.
                loadInterstitialAd();
            }
        });
        interstitialAd.loadAd();
    }

    public final boolean isInterstitialLoaded() {
        // Counts as ready only when isAdLoaded() is true and isAdInvalidated() is false.
        return interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated();
    }

    public final void showAdDialog(){
        View adView = LayoutInflater.from(activityRef.get()).inflate(R.layout.dialog_ads, null);
        final Dialog dialog = new Dialog(activityRef.get(), R.style.MyDialog);
        dialog.setContentView(adView);
        dialog.show();
        // After 2000 ms, show() is called only when MainActivity.lifecycleState equals 2; the dialog
        // is dismissed in both cases.
        new Handler().postDelayed(() -> {
            if(MainActivity.lifecycleState == 2)
                interstitialAd.show();
            dialog.dismiss();
        }, 2000);
    }
}
