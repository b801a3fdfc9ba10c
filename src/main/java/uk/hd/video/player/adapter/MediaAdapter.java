/*
 * Shows media items in a RecyclerView either as list rows or as grid cells, with the layout fixed
 * when the adapter is built. It keeps the full source list and a separate displayed list; the
 * Filter from getFilter narrows the displayed list by title, publishes it, rebinds the rows and
 * tells the filter listener. Selection is stored by media path, so it survives filtering and
 * reordering, and each bind reads it to choose a highlight or a checkbox. Per-row listeners
 * capture the displayed position and item and reach the MediaItemListener, while reloadStates
 * pulls playback states from the MediaDao into the source items.
 */
package uk.hd.video.player.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import uk.hd.video.player.Applications.AppRequestManager;
import uk.hd.video.player.R;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.databinding.SelectableVideoItemBinding;
import uk.hd.video.player.databinding.VideoItemBinding;
import uk.hd.video.player.model.Bookmark;
import uk.hd.video.player.model.Chapter;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.util.FormatUtils;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.ThemeUtils;
import uk.hd.video.player.util.TimeUtils;
import uk.hd.video.player.preferences.DefaultPreferences;

public final class MediaAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Set only in the constructor, so every holder this adapter creates is of the same kind.
     */
    private boolean listMode;
    private List<MediaItem> items;
    /**
     * This is the displayed list. The items field is the full source list, which filtering,
     * getItems, findItem and reloadStates use.
     */
    private List<?> filteredItems;
    /**
     * Keys are media paths and values are always true; a key's presence marks the item selected,
     * so size() is the selected count.
     */
    private HashMap<String, Boolean> selectedKeys;
    private MediaItemListener listener;
    private OnFilterUpdatedListener filterListener;
    private MediaDao database;
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Read on each bind to decide whether a row shows its last-played line and progress bar.
     */
    private DefaultPreferences preferences;

    public MediaAdapter(AppCompatActivity activity, List<MediaItem> items, boolean isListMode) {
        activityRef = new WeakReference<>(activity);
        database = new MediaDao(activity);
        preferences = new DefaultPreferences(activity);
        this.items = items;
        // It starts as the same list object; reloadStates compares the two references to tell
        // whether a filter is active.
        filteredItems = items;
        listMode = isListMode;
        selectedKeys = new HashMap<>();
    }

    @Override
    public final int getItemCount() {
        return (filteredItems != null) ? filteredItems.size() : 0;
    }

    /**
     * Does nothing when no listener has been set; the position is in the displayed list, not the
     * full one.
     */
    final void notifyItemClicked(int position, MediaItem item) {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
    }

    /**
     * Returns true even without a listener, so a long press never also fires a click.
     */
    final boolean notifyItemLongClicked(int position, MediaItem item) {
        if (listener != null) {
            listener.onItemLongClick(position, item);
        }
        return true;
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected final Filter.FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread, so it only reads items and builds a new
                // list without touching the displayed one.
                String query = constraint.toString();
                List<MediaItem> filteredList = new ArrayList<>();
                // An empty query hands back the source list object itself, which restores the
                // unfiltered reference identity that reloadStates checks.
                if (query.isEmpty()) {
                    filteredList = items;
                } else {
                    for (MediaItem item : items) {
                        // The match is a case-insensitive substring test, so the query "cat"
                        // matches a title such as "My Cat Video".
                        if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.count = filteredList.size();
                results.values = filteredList;
                return results;
            }

            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the main thread, after which the displayed list is swapped, every
                // row is rebound, and the filter listener is told.
                filteredItems = (List<?>) results.values;
                notifyDataSetChanged();
                if (filterListener != null) {
                    filterListener.onFilterUpdated();
                }
            }
        };
    }

    /**
     * The key is the item's path, as read by onBindViewHolder; the position only chooses which row
     * to rebind.
     */
    public final void toggleSelection(int position, String key) {
        if (selectedKeys.get(key) != null) {
            selectedKeys.remove(key);
        } else {
            selectedKeys.put(key, true);
        }
        notifyItemChanged(position);
    }

    public final void selectAll() {
        // Only the displayed items are selected, so under a filter the hidden items keep their
        // state.
        for (MediaItem item : (List<MediaItem>) (List) filteredItems) {
            if (selectedKeys.get(item.getPath()) == null) {
                selectedKeys.put(item.getPath(), true);
            }
        }
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        selectedKeys.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, for when the list has been reordered in place (the fragment's sort).
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    public final int getSelectedCount() {
        return selectedKeys.size();
    }

    /**
     * The keys come from a HashMap, so their order is not defined.
     */
    public final List<String> getSelectedKeys() {
        List<String> keys = new ArrayList<>(selectedKeys.size());
        keys.addAll(selectedKeys.keySet());
        return keys;
    }

    public final List<MediaItem> getItems() {
        return items;
    }

    public final MediaItem findItem(String key) {
        // The lookup depends on how MediaItem equality treats an item built from the key alone; if
        // nothing matches, indexOf gives -1 and get throws.
        int index = items.indexOf(new MediaItem(key) {
            @Override
            public final String getPath() {
                return super.getPath();
            }
        });
        return items.get(index);
    }

    /**
     * Reloads the stored state for each position in the full list. Unfiltered, it then passes the
     * lowest position and the span length; for example, 2, 5 and 3 give 2 and 4. The positions
     * must be non-empty, or Collections.min throws.
     */
    public final void reloadStates(List<Integer> positions) {
        // Each position indexes the full source list, not the displayed one, and must be below its
        // size.
        for (int position : positions) {
            Chapter info = database.getState(items.get(position).getPath());
            items.get(position).setState(info);
        }
        int minPosition = Collections.min(positions);
        int maxPosition = Collections.max(positions);
        // Under a title filter the shown rows sit at other positions, so all of them are rebound.
        if (filteredItems != items) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(minPosition, maxPosition - minPosition + 1);
        }
    }

    public final void setFilterListener(OnFilterUpdatedListener listener) {
        filterListener = listener;
    }

    public final void setListener(MediaItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The list layout binds to VideoItemBinding and the grid layout to
        // SelectableVideoItemBinding, and the holder keeps whichever one it was given.
        if (listMode) {
            VideoItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_media_list, parent, false);
            return new MediaViewHolder(binding);
        } else {
            SelectableVideoItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_media_grid, parent, false);
            return new MediaViewHolder(binding);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        int itemPosition = mediaHolder.getAdapterPosition();
        // The row reads from the displayed list, so under a filter its position differs from the
        // item's place in the full list.
        MediaItem item = (MediaItem) filteredItems.get(itemPosition);

        RelativeLayout rootLayout;
        TextView nameText;
        TextView durationText;
        TextView locationText;
        ImageView thumbnailImage;
        ProgressBar progressBar;

        if (listMode) {
            rootLayout = mediaHolder.listBinding.rootLayout;
            nameText = mediaHolder.listBinding.nameText;
            durationText = mediaHolder.listBinding.durationText;
            locationText = mediaHolder.listBinding.resolutionText;
            thumbnailImage = mediaHolder.listBinding.thumbnailImage;
            progressBar = mediaHolder.listBinding.loadingProgressBar;
            // Only list rows show a size.
            mediaHolder.listBinding.sizeText.setText(FormatUtils.formatSize(item.getSize(), false));
        } else {
            rootLayout = mediaHolder.gridBinding.rootLayout;
            nameText = mediaHolder.gridBinding.nameText;
            durationText = mediaHolder.gridBinding.durationText;
            locationText = mediaHolder.gridBinding.resolutionText;
            thumbnailImage = mediaHolder.gridBinding.thumbnailImage;
            progressBar = mediaHolder.gridBinding.loadingProgressBar;
        }

        // In list mode the selection shows as a background; in grid mode it shows as the
        // visibility of the checkbox.
        boolean isSelected = selectedKeys.get(item.getPath()) != null;
        if (isSelected) {
            AppCompatActivity activity = activityRef.get();
            if (activity != null && listMode) {
                mediaHolder.listBinding.rootLayout.setBackground(ThemeUtils.getSelectedItemDrawable(activity, R.attr.bkSelectedItem));
            } else {
                mediaHolder.gridBinding.selectCheckBox.setVisibility(View.VISIBLE);
            }
        } else {
            AppCompatActivity activity = activityRef.get();
            if (activity != null && listMode) {
                TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                mediaHolder.listBinding.rootLayout.setBackgroundResource(typedValue.resourceId);
            } else {
                mediaHolder.gridBinding.selectCheckBox.setVisibility(View.GONE);
            }
        }

        // The thumbnail URI is preferred, with the media path as the fallback.
        String loadPath = item.getThumbnailUri() != null ? item.getThumbnailUri().toString() : item.getPath();
        // The placeholder depends on the item type: LocalMedia items get the default media icon
        // and all other items the audio icon.
        AppRequestManager glide = (AppRequestManager) Glide.with(activityRef.get());
        glide.loadDrawable(loadPath)
                .dontTransform()
                .withPlaceholder(item instanceof LocalMedia ? R.drawable.ic_default_media : R.drawable.ic_default_audio)
                .into(thumbnailImage);

        nameText.setText(item.getTitle());
        durationText.setText(TimeUtils.formatDuration(item.getDuration()));

        Chapter info = item.getState();
        // The saved state is shown only when the preference is on and the item has one; otherwise
        // the row falls back to resolution or artist.
        if (preferences.isShowLastPlayedStatus() && info != null) {
            progressBar.setVisibility(View.VISIBLE);
            locationText.setText(String.format("Last Played: %s", TimeUtils.formatDateTime(info.getTimestamp())));
            // The progress is a percentage of the duration, e.g. a position of 30000 in a duration
            // of 120000 gives 25.
            progressBar.setProgress((int) (info.getPosition() * 100 / item.getDuration()));
        } else {
            progressBar.setVisibility(View.GONE);
            if (item instanceof LocalMedia) {
                locationText.setText(((LocalMedia) item).getResolution());
            } else {
                locationText.setSelected(true);
                locationText.setText(((Bookmark) item).getArtist());
            }
        }

        // The listeners capture the displayed position and the item, so a click reports the row as
        // it was at its most recent bind.
        rootLayout.setOnClickListener(new MediaClickListener(this, itemPosition, item));
        rootLayout.setOnLongClickListener(new MediaLongClickListener(this, itemPosition, item));

        AppCompatActivity activity = activityRef.get();
        if (activity != null) {
            // New params are built on each bind, so a recycled row does not keep margins from its
            // earlier position.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int noMargin = (int) ScreenUtils.dpToPx(activity, 0.0f);
            int marginPx = (int) ScreenUtils.dpToPx(activity, 5.0f);
            if (listMode) {
                // With 4 rows, row 3 gets a 5dp bottom margin, row 0 a 5dp top margin and the
                // others none; a single row counts as the first.
                if (filteredItems.size() > 1 && itemPosition == filteredItems.size() - 1) {
                    params.bottomMargin = marginPx;
                } else if (itemPosition == 0) {
                    params.topMargin = marginPx;
                } else {
                    params.bottomMargin = noMargin;
                }
                mediaHolder.listBinding.rootLayout.setLayoutParams(params);
            } else {
                // The last cell of each grid row also gets a right margin
                int columns = ScreenUtils.isPortrait(activity) ? 3 : 5;
                // With 3 columns, positions 2, 5, 8 and so on close a row, since (2 + 1) % 3 == 0;
                // every cell gets a left and a top margin.
                if (filteredItems.size() > 1 && (itemPosition + 1) % columns == 0) {
                    params.leftMargin = marginPx;
                    params.rightMargin = marginPx;
                } else {
                    params.leftMargin = marginPx;
                }
                params.topMargin = marginPx;
                mediaHolder.gridBinding.rootLayout.setLayoutParams(params);
            }
        }
    }

    // Holds either the list binding or the grid binding, depending on the adapter's mode
    final class MediaViewHolder extends RecyclerView.ViewHolder {
        VideoItemBinding listBinding;
        SelectableVideoItemBinding gridBinding;

        MediaViewHolder(final VideoItemBinding binding) {
            super(binding.getRoot());
            listBinding = binding;
        }

        MediaViewHolder(final SelectableVideoItemBinding binding) {
            super(binding.getRoot());
            gridBinding = binding;
        }
    }

    /**
     * Implemented by the caller; the position is in the displayed list, so callers should rely on
     * the item rather than index into getItems.
     */
    public interface MediaItemListener {
        void onItemClick(int position, MediaItem item);

        void onItemLongClick(int position, MediaItem item);
    }

    /**
     * Called after each filter result is published and the rows are rebound, for example so the
     * caller can refresh a count or an empty view.
     */
    public interface OnFilterUpdatedListener {
        void onFilterUpdated();
    }
}
