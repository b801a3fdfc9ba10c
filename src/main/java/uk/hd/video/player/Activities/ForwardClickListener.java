/*
 * Each click sends a broadcast with the forward action string through MainActivity; the listener
 * holds no state, so the receiver of that action decides the effect.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;
import android.view.View;

final class ForwardClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.activity.sendBroadcast(new Intent("uk.adevstudio.hd.video.player4k.action_forward"));
    }

    private final MainActivity activity;

    ForwardClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
