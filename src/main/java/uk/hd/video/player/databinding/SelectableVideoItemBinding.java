/*
 * Binds a video row that can be selected. It holds a thumbnail, a details area with a select
 * checkbox, duration and resolution text, a loading progress bar and the name. The constructor
 * maps nine slots through the static table into typed public fields and schedules a rebind. The
 * checkbox state and the texts are not bound here: setVariable() accepts nothing, and
 * executeBindings() only resets the dirty flag.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class SelectableVideoItemBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * cbx_select sits in slot 4 and tv_name in slot 8, the highest, which gives the count of 9
     * used below.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_thumbnail, 1);
        sViewsWithIds.put(R.id.content_scroll, 2);
        sViewsWithIds.put(R.id.lyt_details, 3);
        sViewsWithIds.put(R.id.cbx_select, 4);
        sViewsWithIds.put(R.id.tv_duration, 5);
        sViewsWithIds.put(R.id.tv_resolution, 6);
        sViewsWithIds.put(R.id.prg_loading, 7);
        sViewsWithIds.put(R.id.tv_name, 8);
    }
    // views
    public final AppCompatCheckBox selectCheckBox;
    /**
     * Read from slot 2, the content_scroll view, which this layout must declare as a LinearLayout;
     * other bindings here cast the same id to RelativeLayout, because each layout fixes its own
     * type.
     */
    public final LinearLayout contentScrollLayout;
    public final RelativeLayout detailsLayout;
    public final TextView durationText;
    public final ProgressBar loadingProgressBar;
    public final TextView nameText;
    public final TextView resolutionText;
    public final RelativeLayout rootLayout;
    public final ImageView thumbnailImage;

    public SelectableVideoItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        // Typed as the v7 AppCompatCheckBox, so the view inflated at cbx_select must be that class
        // or a subclass.
        this.selectCheckBox = (AppCompatCheckBox) bindings[4];
        this.contentScrollLayout = (LinearLayout) bindings[2];
        this.thumbnailImage = (ImageView) bindings[1];
        this.detailsLayout = (RelativeLayout) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // prg_loading is slot 7, a ProgressBar in this row.
        this.loadingProgressBar = (ProgressBar) bindings[7];
        this.durationText = (TextView) bindings[5];
        this.nameText = (TextView) bindings[8];
        this.resolutionText = (TextView) bindings[6];
        setRootTag(root);
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Puts the flag back to 1, so the binding counts as pending again until the rebind
            // scheduled below runs.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variable ids exist for this layout, so false is returned and the argument is ignored.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to react to.
        return false;
    }

    @Override
    protected final void executeBindings() {
        // Resets the flags to 0 under the lock, after which hasPendingBindings() returns false until they are set
        // again.
        synchronized(this) {
                this.mDirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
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
