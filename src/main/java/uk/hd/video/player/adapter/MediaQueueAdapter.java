/*
 * Binds a list of media items, videos and audio bookmarks, into queue rows of a RecyclerView. Each
 * row shows the size, thumbnail, title and duration, plus a second line that is the resolution for
 * videos and the artist for anything else. Clicks reach the adapter through
 * MediaItemClickListener, which calls dispatchItemClick, and that forwards them to the listener
 * set with setOnItemClickListener. The activity is held weakly and is used for Glide and for
 * turning dp into pixels.
 */
package uk.hd.video.player.adapter;

import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;

import uk.hd.video.player.Applications.AppRequestBuilder;
import uk.hd.video.player.Applications.AppRequestManager;
import uk.hd.video.player.R;
import uk.hd.video.player.databinding.VideoSummaryItemBinding;
import uk.hd.video.player.model.Bookmark;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.util.FormatUtils;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.TimeUtils;

public final class MediaQueueAdapter extends RecyclerView.Adapter {
    /**
     * Weak so the adapter does not keep a finished activity alive; the margin step is skipped once
     * it is gone.
     */
    private WeakReference<android.support.v7.app.AppCompatActivity> activity;
    /**
     * May be null; getItemCount then reports zero rows, so no row is ever bound against it.
     */
    private List<MediaItem> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, MediaItem item);
    }

    @Override
    public final int getItemCount() {
        if (items != null) return items.size();
        else return 0;
    }

    public MediaQueueAdapter(android.support.v7.app.AppCompatActivity activity, List<MediaItem> items) {
        this.activity = new WeakReference<>(activity);
        this.items = items;
    }

    /**
     * Called by the row click listeners; clicks made while no listener is set are dropped.
     */
    final void dispatchItemClick(int position, MediaItem item) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
       VideoSummaryItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.item_media_queue, viewGroup, false);
       return new MediaViewHolder(binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        MediaViewHolder holder = (MediaViewHolder) vh;
        // The holder's current adapter position, not the i argument, selects the item, and it is
        // also the position the row's listeners carry.
        final int position = holder.getAdapterPosition();
        MediaItem item = items.get(position);
        holder.binding.sizeText.setText(FormatUtils.formatSize(item.getSize(), false));

        // Uses the thumbnail URI when it is set, otherwise falls back to the media path.
        AppRequestBuilder<Drawable> builder  = ((AppRequestManager) Glide.with(activity.get()))
                .loadDrawable(item.getThumbnailUri() != null ? item.getThumbnailUri() : item.getPath()).dontTransform();
        // Videos show the media placeholder while loading, and any other item shows the audio one.
        builder.withPlaceholder(item instanceof LocalMedia ? R.drawable.ic_default_media : R.drawable.ic_default_audio).into(holder.binding.thumbnailImage);

        holder.binding.nameText.setText(item.getTitle());
        holder.binding.durationText.setText(TimeUtils.formatDuration(item.getDuration()));
        if (item instanceof LocalMedia) {
            LocalMedia media = (LocalMedia) item;
            holder.binding.resolutionText.setText(media.getResolution());
        } else {
            // Any item that is not LocalMedia is cast to Bookmark, so another MediaItem subtype
            // would throw ClassCastException here.
            Bookmark audio = (Bookmark) item;
            holder.binding.resolutionText.setSelected(true);
            holder.binding.resolutionText.setText(audio.getArtist());
        }
        // Position and item are fixed at bind time; a fresh listener on each bind keeps a recycled
        // row from reporting the item it showed before.
        holder.binding.rootLayout.setOnClickListener(new MediaItemClickListener(this, position, item));
        holder.binding.rootLayout.setOnLongClickListener(new MediaItemLongClickListener(this, position, item));

        // Sets the margin properties
        android.support.v7.app.AppCompatActivity act = activity.get();
        if (act != null) {
            // New params on each bind, so a recycled row does not keep the margin of the row it
            // showed before.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            int noMargin = (int) ScreenUtils.dpToPx(act, 0);
            int fiveDpPixels = (int) ScreenUtils.dpToPx(act, 5);
            // With five items, position 4 gets a 5dp bottom margin and position 0 gets a 5dp top
            // margin. A single item fails the size check and so gets only the top margin.
            if (items.size() > 1 && position == items.size() - 1) {
                params.bottomMargin = fiveDpPixels;                             //set five dp margin on last item
            } else if (position == 0) {
                params.topMargin = fiveDpPixels;                                //set five dp margin on first item
            } else {
                params.bottomMargin = noMargin;                                 //sets no margin on any in-between items
            }
            holder.binding.rootLayout.setLayoutParams(params);
        }
    }

    final class MediaViewHolder extends RecyclerView.ViewHolder {
        VideoSummaryItemBinding binding;

        MediaViewHolder(VideoSummaryItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
