/*
 * Forwards a row long click, with its bound position, to the adapter and returns its result, which
 * is always true, so the press is consumed.
 */
package uk.hd.video.player.adapter;

import android.view.View;

final class DirectoryLongClickListener implements View.OnLongClickListener {

    private final DirectoryAdapter owner;
    private final int position;

    DirectoryLongClickListener(DirectoryAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        return owner.notifyItemLongClicked(position);
    }
}
