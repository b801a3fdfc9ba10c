/*
 * Shows a list of folders, held as Track objects, in a RecyclerView. Each row shows a tinted
 * folder icon, the name, the path, and a count and size line chosen by the media type given at
 * construction. Selection is kept by adapter position in a sparse array that the caller drives
 * through toggleSelection and clearSelection, and bound rows read it to pick their background.
 * Clicks and long clicks go through small per-row listeners that capture the bound position and
 * reach the DirectoryItemListener set by setListener.
 */
package uk.hd.video.player.adapter;

import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.hd.video.player.R;
import uk.hd.video.player.databinding.FolderItemBinding;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.util.DrawableUtils;
import uk.hd.video.player.util.FormatUtils;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.ThemeUtils;

public final class DirectoryAdapter extends RecyclerView.Adapter {
    private int selectedPosition;
    /**
     * Picks the count text: 1 for videos only, 2 for audio only, and any other value for both
     * combined.
     */
    private int mediaType;
    /**
     * The adapter's own list reference: removeItem changes it, and getItems returns the same
     * object, so a caller that reorders it must then call refreshItems.
     */
    private List<Track> items;
    private DirectoryItemListener listener;
    /**
     * Keys are adapter positions; a selected position maps to true and an unselected one is
     * absent, so size() is the selected count.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Held weakly so the adapter does not keep the activity alive; once it is cleared, binding
     * skips the background and margin steps.
     */
    private WeakReference<AppCompatActivity> activityRef;
    private Drawable icon;

    public DirectoryAdapter(AppCompatActivity context, int iconColor, int mediaType, List<Track> items) {
        this.selectedPosition = -1;
        this.activityRef = new WeakReference<>(context);
        this.mediaType = mediaType;
        this.items = items;
        // The icon is tinted once here and the same Drawable is set on every row.
        this.icon = DrawableUtils.tint(ContextCompat.getDrawable(context, R.drawable.icl_directory), iconColor);
        this.selectedItems = new SparseBooleanArray();
    }

    @Override
    public final int getItemCount() {
        return (this.items != null) ? this.items.size() : 0;
    }

    /**
     * Does nothing when no listener has been set.
     */
    final void notifyItemClicked(int position) {
        if (this.listener != null) {
            this.listener.onItemClick(position);
        }
    }

    /**
     * Returns true even without a listener, so the long press is always consumed and no ordinary
     * click follows it.
     */
    final boolean notifyItemLongClicked(int position) {
        if (this.listener != null) {
            this.listener.onItemLongClick(position);
        }
        return true;
    }

    public final void toggleSelection(int position) {
        // An unselected position is deleted rather than stored as false, which keeps size() equal
        // to the number of selected rows.
        if (this.selectedItems.get(position, false)) {
            this.selectedItems.delete(position);
        } else {
            this.selectedItems.put(position, true);
        }
        this.notifyItemChanged(position);
    }

    public final void clearSelection() {
        this.selectedItems.clear();
        // Every row is rebound because the cleared positions are no longer known.
        this.notifyDataSetChanged();
    }

    /**
     * Rebinds every row, for when the list has been reordered in place (the fragment's sort).
     */
    public final void refreshItems() {
        this.notifyDataSetChanged();
    }

    public final int getSelectedCount() {
        return this.selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the positions come back in ascending order,
     * e.g. toggling 4 then 1 gives [1, 4].
     */
    public final List<Integer> getSelectedItems() {
        final List<Integer> items = new ArrayList<>(this.selectedItems.size());
        for (int i = 0; i < this.selectedItems.size(); ++i) {
            items.add(this.selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * This removes from the adapter's own list. Selection entries are keyed by position and are
     * left as they are. The rows below are rebound, so their listeners report their new positions.
     */
    public final void removeItem(int position) {
        this.items.remove(position);
        this.notifyItemRemoved(position);
        // The count is the number of rows after the removed one; with 10 items, removing 3 leaves
        // 9, so rows 3 to 8 (6 rows) are rebound.
        this.notifyItemRangeChanged(position, this.items.size() - position);
    }

    public final List<Track> getItems() {
        return this.items;
    }

    public final void setListener(DirectoryItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Each row is inflated unattached; the parent only supplies its layout params.
        return new DirectoryViewHolder(DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.item_directory, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int boundPosition) {
        final DirectoryViewHolder directoryViewHolder = (DirectoryViewHolder) viewHolder;
        final FolderItemBinding binding = directoryViewHolder.binding;
        // The holder's current adapter position is used rather than the bound argument, and the
        // same value is captured in the click listeners.
        final int position = directoryViewHolder.getAdapterPosition();
        final Track directory = this.items.get(position);
        // Selected rows get the highlight drawable, others the theme's default item background
        if (this.selectedItems.get(directoryViewHolder.getAdapterPosition(), false)) {
            final AppCompatActivity activity = this.activityRef.get();
            if (activity != null) {
                binding.rootLayout.setBackground(ThemeUtils.getSelectedItemDrawable(activity, R.attr.bkSelectedItem));
            }
        } else {
            final AppCompatActivity activity = this.activityRef.get();
            if (activity != null) {
                final TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                binding.rootLayout.setBackgroundResource(typedValue.resourceId);
            }
        }
        binding.thumbnailImage.setImageDrawable(this.icon);
        binding.nameText.setText(directory.getTitle());
        binding.pathText.setText(directory.getPath());
        String format;
        // Type 1 shows the video count and size, and type 2 the audio count and size. A count of 1
        // gives "1 Video" and 3 gives "3 Videos".
        if (this.mediaType == 1) {
            format = String.format(Locale.ENGLISH, "%d Video%s", directory.getVideoCount(), (directory.getVideoCount() > 1) ? "s" : "");
            binding.countText.setText(format);
            binding.sizeText.setText(FormatUtils.formatSize(directory.getVideoSize(), false));
        } else if (this.mediaType == 2) {
            format = String.format(Locale.ENGLISH, "%d Audio%s", directory.getAudioCount(), (directory.getAudioCount() > 1) ? "s" : "");
            binding.countText.setText(format);
            binding.sizeText.setText(FormatUtils.formatSize(directory.getAudioSize(), false));
        } else {
            format = "";
            // In the combined case, 2 videos and 1 audio give "2 Videos, 1 Audio, 3 Total"; with
            // neither count above 0 the text stays empty.
            if (directory.getVideoCount() > 0 && directory.getAudioCount() > 0) {
                format = String.format(Locale.ENGLISH, "%d Video%s, %d Audio%s, %d Total", directory.getVideoCount(), (directory.getVideoCount() > 1) ? "s" : "", directory.getAudioCount(), (directory.getAudioCount() > 1) ? "s" : "", directory.getVideoCount() + directory.getAudioCount());
            } else if (directory.getVideoCount() > 0) {
                format = String.format(Locale.ENGLISH, "%d Video%s", directory.getVideoCount(), (directory.getVideoCount() > 1) ? "s" : "");
            } else if (directory.getAudioCount() > 0) {
                format = String.format(Locale.ENGLISH, "%d Audio%s", directory.getAudioCount(), (directory.getAudioCount() > 1) ? "s" : "");
            }
            binding.countText.setText(format);
            binding.sizeText.setText(FormatUtils.formatSize(directory.getVideoSize() + directory.getAudioSize(), false));
        }
        // A new listener pair is made on every bind, so a rebound row reports the position it was
        // bound at most recently.
        binding.rootLayout.setOnClickListener(new DirectoryClickListener(this, position));
        binding.rootLayout.setOnLongClickListener(new DirectoryLongClickListener(this, position));
        final AppCompatActivity activity = this.activityRef.get();
        if (activity != null) {
            // New params are built on each bind, so a recycled row never keeps a margin from its
            // earlier position.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            final int noMargin = (int) ScreenUtils.dpToPx(activity, 0.0f);
            final int marginPx = (int) ScreenUtils.dpToPx(activity, 5.0f);
            // Only the last row of a list with more than one item gets the 5dp bottom margin; with
            // 4 items that is position 3, and a single item gets none.
            if (this.items.size() > 1 && position == this.items.size() - 1) {
                layoutParams.bottomMargin = marginPx;
            } else {
                layoutParams.bottomMargin = noMargin;
            }
            binding.rootLayout.setLayoutParams(layoutParams);
        }
    }

    final class DirectoryViewHolder extends RecyclerView.ViewHolder {
        FolderItemBinding binding;

        DirectoryViewHolder(final FolderItemBinding folderItemBinding) {
            super(folderItemBinding.getRoot());
            this.binding = folderItemBinding;
        }
    }

    /**
     * Implemented by the caller; the position passed is the one captured when the row was bound.
     */
    public interface DirectoryItemListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
