/*
 * Binds a compact video row with a thumbnail and duration, name, resolution and size text in a
 * content container. Its id table matches the video row's for slots 1 to 6 but has no loading
 * progress bar, so mapBindings is asked for 7 slots. As in the other bindings, the constructor
 * fills typed fields, sets the dirty flag to 1 and schedules a rebind that only clears it.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class VideoSummaryItemBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 6 (tv_size) is the highest entry, so the count passed to mapBindings is 6 + 1 = 7.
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
    }
    // views
    public final TextView durationText;
    public final RelativeLayout contentLayout;
    public final TextView nameText;
    public final TextView resolutionText;
    public final RelativeLayout rootLayout;
    public final TextView sizeText;
    public final ImageView thumbnailImage;

    public VideoSummaryItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        // Slot 3 is content_scroll, cast here to RelativeLayout.
        this.contentLayout = (RelativeLayout) bindings[3];
        this.thumbnailImage = (ImageView) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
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
        synchronized(this) {
            // Sets the flags back to 1 and asks for another rebind, so hasPendingBindings()
            // reports true again until that pass runs.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variable ids exist, so false is returned and nothing is stored.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is tracked, so a field change never marks this row dirty.
        return false;
    }

    @Override
    protected final void executeBindings() {
        // Clears every pending flag; after construction nothing in this class sets them non-zero
        // again, so hasPendingBindings() then stays false.
        synchronized(this) {
                this.mDirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending, including the all-ones value from the field's
            // initializer.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // non-zero while bindings are pending
    private long mDirtyFlags = 0xffffffffffffffffL;

}
