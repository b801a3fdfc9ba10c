/*
 * Forwards a row click, with the position captured when the row was bound, to the adapter, which
 * passes it to its listener if one is set.
 */
package uk.hd.video.player.adapter;

import android.view.View;

final class DirectoryClickListener implements View.OnClickListener {

    private final DirectoryAdapter owner;
    private final int position;

    DirectoryClickListener(DirectoryAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        owner.notifyItemClicked(position);
    }
}
