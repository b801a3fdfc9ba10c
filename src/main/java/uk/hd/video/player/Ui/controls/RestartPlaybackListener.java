/*
 * Relays a click on its view to the owning PlayerControlsView's restart-playback action and keeps
 * no other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class RestartPlaybackListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    RestartPlaybackListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.restartPlayback();
    }
}
