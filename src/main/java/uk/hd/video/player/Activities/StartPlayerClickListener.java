/*
 * Each click sends a broadcast with the start-player action string through MainActivity; the
 * listener keeps no state, and the action's receiver does the work.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;
import android.view.View;

final class StartPlayerClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.activity.sendBroadcast(new Intent("uk.adevstudio.hd.video.player4k.action_start_player"));
    }

    private final MainActivity activity;

    StartPlayerClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
