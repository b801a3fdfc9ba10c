/*
 * Loads AdMob banners and interstitials for MainActivity and reports each load result through
 * AdCallback, tagged ADMOB plus the ad type. loadInterstitialAd must run before showAdDialog,
 * because showAdDialog calls show on the stored interstitial. Closing an interstitial starts a new
 * request at once. showAdDialog puts up the dialog_ads layout for two seconds before the
 * interstitial appears.
 */
package uk.hd.video.player.util.ads;

import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.R;

public final class AdMobManager {

    /**
     * Weak, so the manager does not keep the activity alive; every use reads it again through
     * get().
     */
    private WeakReference<MainActivity> activityRef;

    private AdContract.AdCallback listener;

    private InterstitialAd interstitialAd;

    public AdMobManager(MainActivity activity, AdContract.AdCallback listener){
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    public final void loadBannerAd(final AdView bannerView) {
        bannerView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener != null)
                    listener.onAdLoaded(AdContract.AdProvider.ADMOB, AdContract.AdType.BANNER);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (listener != null)
                    listener.onAdFailed(AdContract.AdProvider.ADMOB, AdContract.AdType.BANNER);
            }
        });
        // The request goes out after the listener is attached, so the load result reaches it.
        bannerView.loadAd(new AdRequest.Builder().build());
    }

    public final void loadInterstitialAd() {
        // Each call replaces the stored interstitial and its listener.
        interstitialAd = new InterstitialAd(activityRef.get());
        interstitialAd.setAdUnitId(activityRef.get().getResources().getString(R.string.admob_interstitial_ad));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (listener != null)
                    listener.onAdLoaded(AdContract.AdProvider.ADMOB, AdContract.AdType.INTERSTITIAL);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (listener != null)
                    listener.onAdFailed(AdContract.AdProvider.ADMOB, AdContract.AdType.INTERSTITIAL);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests the next interstitial right away, so a later showAdDialog has a fresh
                // one.
                loadInterstitialAd();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public final boolean isInterstitialLoaded() {
        // False until loadInterstitialAd has run and the SDK reports a completed load.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public final void showAdDialog(){
        View adView = LayoutInflater.from(activityRef.get()).inflate(R.layout.dialog_ads, null);
        final Dialog dialog = new Dialog(activityRef.get(), R.style.MyDialog);
        dialog.setContentView(adView);
        dialog.show();
        // Runs on the Looper of the calling thread after 2000 ms. The interstitial is shown only
        // when lifecycleState equals 2, and the dialog closes either way.
        new Handler().postDelayed(() -> {
            if(MainActivity.lifecycleState == 2)
                interstitialAd.show();
            dialog.dismiss();
        }, 2000);
    }
}
