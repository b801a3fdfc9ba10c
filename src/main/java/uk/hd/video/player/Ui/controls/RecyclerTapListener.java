/*
 * Relays a click on its view to the owning PlayerControlsView's recycler-touch handler and keeps
 * no other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class RecyclerTapListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    RecyclerTapListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.onRecyclerTouch();
    }
}
