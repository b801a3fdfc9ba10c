package uk.hd.video.player.Ui.controls;

import android.view.View;

/**
 * Forwards a click to the owning controls view's media-queue action; holds no state.
 */
final class StopPlaybackListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    StopPlaybackListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.showMediaQueue();
    }
}
