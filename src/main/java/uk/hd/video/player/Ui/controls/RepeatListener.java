/*
 * Relays a click on its view to the owning PlayerControlsView's repeat-tap handler and keeps no
 * other state.
 */
package uk.hd.video.player.Ui.controls;

import android.view.View;

final class RepeatListener implements View.OnClickListener {

    private final PlayerControlsView owner;

    RepeatListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.onRepeatTap();
    }
}
