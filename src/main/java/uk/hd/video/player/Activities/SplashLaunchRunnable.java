/*
 * Starts MainActivity and then finishes the splash, so Back from MainActivity does not return to
 * it.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;

final class SplashLaunchRunnable implements Runnable {
    @Override
    public final void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    private final SplashActivity activity;

    SplashLaunchRunnable(SplashActivity splashActivity) {
        super();
        this.activity = splashActivity;
    }
}
