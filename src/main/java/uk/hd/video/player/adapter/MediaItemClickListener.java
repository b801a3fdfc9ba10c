/*
 * Turns a click on a media queue row into a call to the adapter's dispatchItemClick, passing the
 * position and item captured when the row was bound.
 */
package uk.hd.video.player.adapter;

import android.view.View;

import uk.hd.video.player.model.MediaItem;

final class MediaItemClickListener implements View.OnClickListener {
    private final int position;
    private final MediaItem item;
    private final MediaQueueAdapter adapter;

    MediaItemClickListener(MediaQueueAdapter adapter, int position, MediaItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        adapter.dispatchItemClick(position, item);
    }
}
