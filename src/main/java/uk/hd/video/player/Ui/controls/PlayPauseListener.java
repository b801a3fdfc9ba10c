/*
 * Relays a click on its view to the owning PlayerControlsView's play/pause toggle and keeps no
 * other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class PlayPauseListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    PlayPauseListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.togglePlayPause();
    }
}
