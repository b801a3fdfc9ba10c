/*
 * Relays a click on its view to the owning PlayerControlsView's play-previous action and keeps no
 * other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class PlayPreviousListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    PlayPreviousListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.playPrevious();
    }
}
