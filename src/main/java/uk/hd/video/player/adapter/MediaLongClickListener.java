package uk.hd.video.player.adapter;

import android.view.View;

import uk.hd.video.player.model.MediaItem;

/**
 * Forwards a row long click to the adapter with the displayed position and item captured at bind
 * time, and returns its result, which is always true.
 */
final class MediaLongClickListener implements View.OnLongClickListener {

    private final MediaAdapter owner;
    private final int position;
    private final MediaItem item;

    MediaLongClickListener(MediaAdapter owner, int position, MediaItem item) {
        this.owner = owner;
        this.position = position;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        return owner.notifyItemLongClicked(position, item);
    }
}
