/*
 * Relays a click on its view to the owning PlayerControlsView's play-next action and keeps no
 * other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class PlayNextListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    PlayNextListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.playNext();
    }
}
