/*
 * Gives typed access to an option row's icon image and label text under a root RelativeLayout. The
 * constructor maps three slots in one pass, with the root at 0. It then schedules a rebind that
 * only clears the dirty flag, because there is no bound data.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class OptionItemBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * iv_option takes slot 1 and tv_option takes slot 2; these numbers must match the indexes the
     * constructor reads.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_option, 1);
        sViewsWithIds.put(R.id.tv_option, 2);
    }
    // views
    public final ImageView iconImage;
    public final RelativeLayout rootLayout;
    public final TextView optionText;

    public OptionItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count is the highest slot plus one: 2 + 1 = 3, which covers the root and both ids.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.iconImage = (ImageView) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.optionText = (TextView) bindings[2];
        setRootTag(root);
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is tracked, so a change notification never marks this binding dirty.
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
