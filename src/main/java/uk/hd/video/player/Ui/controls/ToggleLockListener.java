/*
 * Relays a click on its view to the owning PlayerControlsView's lock toggle and keeps no other
 * state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class ToggleLockListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    ToggleLockListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.toggleLock();
    }
}
