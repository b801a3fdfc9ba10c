/*
 * Each click sends a broadcast with the backward action string through MainActivity; the listener
 * keeps no state, and the effect depends on the receiver of that action.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;
import android.view.View;

final class BackwardClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.activity.sendBroadcast(new Intent("uk.adevstudio.hd.video.player4k.action_backward"));
    }

    private final MainActivity activity;

    BackwardClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
