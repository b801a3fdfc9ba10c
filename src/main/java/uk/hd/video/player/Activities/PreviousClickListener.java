/*
 * Each click sends a broadcast with the previous action string through MainActivity; the listener
 * holds no state, so the effect depends on that action's receiver.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;
import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.activity.sendBroadcast(new Intent("uk.adevstudio.hd.video.player4k.action_previous"));
    }

    private final MainActivity activity;

    PreviousClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
