/*
 * Calls the owning PlayerControlsView's preview-tap handler each time the PopupMenu it is attached
 * to is dismissed; it keeps no other state.
 */
package uk.hd.video.player.Ui.controls;

import android.support.v7.widget.PopupMenu;

final class PreviewTapListener implements PopupMenu.OnDismissListener {

    private final PlayerControlsView owner;

    PreviewTapListener(PlayerControlsView owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(PopupMenu menu) {
        owner.onPreviewTap();
    }
}
