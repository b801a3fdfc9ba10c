/*
 * Forwards each click to MainActivity.sendPlayPauseBroadcast with the ImageButton fixed at
 * construction, not the view that onClick receives.
 */
package uk.hd.video.player.Activities;

import android.view.View;
import android.widget.ImageButton;

final class ButtonClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.activity.sendPlayPauseBroadcast(this.button);
    }

    private final MainActivity activity;
    private final ImageButton button;

    ButtonClickListener(MainActivity activity, ImageButton button) {
        super();
        this.activity = activity;
        this.button = button;
    }
}
