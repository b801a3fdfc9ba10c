/*
 * Relays a click on its view to the owning PlayerControlsView's back-button handler and keeps no
 * other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    BackButtonListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.onBackButtonTap();
    }
}
