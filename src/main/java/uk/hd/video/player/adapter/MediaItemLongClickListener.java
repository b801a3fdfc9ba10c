/*
 * Handles long presses on a media queue row by reporting them as consumed.
 */
package uk.hd.video.player.adapter;

import android.view.View;

import uk.hd.video.player.model.MediaItem;

final class MediaItemLongClickListener implements View.OnLongClickListener {
    private final int position;
    private final MediaItem item;
    private final MediaQueueAdapter adapter;

    MediaItemLongClickListener(MediaQueueAdapter adapter, int position, MediaItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click to the row's click listener afterwards.
        return true;
    }

}
