/*
 * Binds the no-results screen: a RecyclerView for content, plus a layout with an image and short
 * and long info text. The constructor finds all five child views and the root in one mapBindings
 * pass over the static id table and keeps them in public final fields. Nothing is bound from
 * variables, so setVariable() and onFieldChange() always return false. The dirty flag only tracks
 * whether the scheduled rebind has run yet.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class NoResultsBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots follow the order the ids are put in: rv_content is 1 and tv_info_long is 5, so the
     * array needs 6 entries.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_content, 1);
        sViewsWithIds.put(R.id.lyt_no_results_found, 2);
        sViewsWithIds.put(R.id.iv_no_results, 3);
        sViewsWithIds.put(R.id.tv_info_short, 4);
        sViewsWithIds.put(R.id.tv_info_long, 5);
    }
    // views
    public final ImageView noResultsImage;
    public final RelativeLayout noResultsLayout;
    public final RelativeLayout rootLayout;
    public final RecyclerView recyclerView;
    public final TextView infoLongText;
    public final TextView infoShortText;

    public NoResultsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.noResultsImage = (ImageView) bindings[3];
        this.noResultsLayout = (RelativeLayout) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the plain tag on the root; setRootTag(root) below then links the view back to
        // this binding.
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.infoLongText = (TextView) bindings[5];
        this.infoShortText = (TextView) bindings[4];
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
        // Returns false for every id: the layout declares no variables, so nothing passed here is
        // stored.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
