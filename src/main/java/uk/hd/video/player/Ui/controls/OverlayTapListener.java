/*
 * Relays a click on its view to the owning PlayerControlsView's overlay-tap handler and keeps no
 * other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class OverlayTapListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    OverlayTapListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.onOverlayTap();
    }
}
