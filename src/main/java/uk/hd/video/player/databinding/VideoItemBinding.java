/*
 * Binds a video list row: a thumbnail; duration, name, resolution and size text; a content
 * container; and a loading progress bar. Seven ids map to slots 1 to 7, with the root at 0, and
 * the constructor copies each slot into a typed public field before scheduling a rebind. With no
 * variables, the rebind only drops mDirtyFlags to 0. After that, hasPendingBindings() returns
 * false until invalidateAll() sets the flag again.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class VideoItemBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers are local to this table: tv_duration is 2 and content_scroll is 3 here, while
     * content_scroll is 2 in the folder binding.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_thumbnail, 1);
        sViewsWithIds.put(R.id.tv_duration, 2);
        sViewsWithIds.put(R.id.content_scroll, 3);
        sViewsWithIds.put(R.id.tv_name, 4);
        sViewsWithIds.put(R.id.tv_resolution, 5);
        sViewsWithIds.put(R.id.tv_size, 6);
        sViewsWithIds.put(R.id.prg_loading, 7);
    }
    // views
    public final TextView durationText;
    public final RelativeLayout contentLayout;
    /**
     * Filled from prg_loading, slot 7, the highest slot in this table.
     */
    public final ProgressBar loadingProgressBar;
    public final TextView nameText;
    public final TextView resolutionText;
    public final RelativeLayout rootLayout;
    public final TextView sizeText;
    public final ImageView thumbnailImage;

    public VideoItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 8 slots: the root at 0 plus the seven ids in slots 1 to 7.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        // content_scroll at slot 3 must be a RelativeLayout in this layout, or the cast throws
        // ClassCastException.
        this.contentLayout = (RelativeLayout) bindings[3];
        this.thumbnailImage = (ImageView) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.loadingProgressBar = (ProgressBar) bindings[7];
        this.durationText = (TextView) bindings[2];
        this.nameText = (TextView) bindings[4];
        this.resolutionText = (TextView) bindings[5];
        this.sizeText = (TextView) bindings[6];
        setRootTag(root);
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        // Sets the flags back to 1 so the row counts as pending again; requestRebind() then
        // schedules the pass that clears them.
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // The layout has no variables, so false is returned for any id.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever makes the row dirty.
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized(this) {
                this.mDirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // Reads the flags under the same lock that executeBindings() and the constructor write with, so a reset
        // on another thread is seen.
        synchronized(this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // non-zero while bindings are pending
    private long mDirtyFlags = 0xffffffffffffffffL;

}
