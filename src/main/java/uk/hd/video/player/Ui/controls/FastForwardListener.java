/*
 * Relays a click on its view to the owning PlayerControlsView's fast-forward action and keeps no
 * other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class FastForwardListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    FastForwardListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.fastForward();
    }
}
