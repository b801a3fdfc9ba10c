/*
 * Relays a click on its view to the owning PlayerControlsView, which toggles its controls panel;
 * it keeps no other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class ControlsPanelListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    ControlsPanelListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.toggleControlsPanel();
    }
}
