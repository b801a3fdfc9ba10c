package uk.hd.video.player.util.ads;

import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.a_2;
import com.facebook.ads.b;
import com.facebook.ads.f;
import com.facebook.ads.g;
import com.facebook.ads.i;

import java.lang.ref.WeakReference;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.R;

/**
 * Holds the activity weakly; methods call get() without a null check, so use them only while the
 * activity exists.
 */
public final class FacebookAdManager {

    private WeakReference<MainActivity> activityRef;

    private AdContract.AdCallback listener;

    private i interstitialAd;

    public FacebookAdManager(MainActivity activity, AdContract.AdCallback listener){
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    public final void loadBannerAd(LinearLayout bannerContainer){
        final g bannerAd = new g(activityRef.get(),
                activityRef.get().getResources().getString(R.string.facebook_banner_ad), f.c);
        bannerAd.a(new a_2() {

            // Only here is the banner placed into the container, after any previous views are
            // cleared.
            @Override
            public void b() {
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerAd);
                if (listener != null)
                    listener.onAdLoaded(AdContract.AdProvider.FACEBOOK, AdContract.AdType.BANNER);
            }

            @Override
            public void a() {
                if (listener != null)
                    listener.onAdFailed(AdContract.AdProvider.FACEBOOK, AdContract.AdType.BANNER);
            }
        });
        bannerAd.a();
    }

    public final void loadInterstitialAd() {
        // Each call replaces the previous interstitial with a new instance and listener.
        interstitialAd = new i(activityRef.get(),
                activityRef.get().getResources().getString(R.string.facebook_interstitial_ad));
        interstitialAd.a(new a_2() {

            @Override
            public void b() {
                if (listener != null)
                    listener.onAdLoaded(AdContract.AdProvider.FACEBOOK, AdContract.AdType.INTERSTITIAL);
            }

            @Override
            public void a() {
                if (listener != null)
                    listener.onAdFailed(AdContract.AdProvider.FACEBOOK, AdContract.AdType.INTERSTITIAL);
            }

            // After the superclass handling, this overload requests a fresh interstitial,
            // replacing the current one.
            @Override
            public void a(b adError) {
                super.a(adError);
                loadInterstitialAd();
            }
        });
        interstitialAd.a();
    }

    public final boolean isInterstitialLoaded() {
        // Counts as ready only when c() is true and b() is false.
        return interstitialAd != null && interstitialAd.c() && !interstitialAd.b();
    }

    /**
     * Requires loadInterstitialAd to have run, since interstitialAd is not null-checked.
     */
    public final void showAdDialog(){
        View adView = LayoutInflater.from(activityRef.get()).inflate(R.layout.dialog_ads, null);
        final Dialog dialog = new Dialog(activityRef.get(), R.style.MyDialog);
        dialog.setContentView(adView);
        dialog.show();
        // After 2000 ms, d() is called only when MainActivity.lifecycleState equals 2; the dialog
        // is dismissed in both cases.
        new Handler().postDelayed(() -> {
            if(MainActivity.lifecycleState == 2)
                interstitialAd.d();
            dialog.dismiss();
        }, 2000);
    }
}
