package uk.hd.video.player.adapter;

import android.view.View;

import uk.hd.video.player.model.MediaItem;

/**
 * Forwards a row click to the adapter with the displayed position and the item captured at bind
 * time, so the caller gets the item even under a filter.
 */
final class MediaClickListener implements View.OnClickListener {

    private final MediaAdapter owner;
    private final int position;
    private final MediaItem item;

    MediaClickListener(MediaAdapter owner, int position, MediaItem item) {
        this.owner = owner;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        owner.notifyItemClicked(position, item);
    }
}
