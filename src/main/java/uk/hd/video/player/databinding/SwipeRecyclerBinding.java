/*
 * Binds a container that holds a SwipeRefreshLayout and a RecyclerView along with a root
 * RelativeLayout. The constructor maps three slots, with the root at 0, and keeps the swipe layout
 * and the list in public fields. Nothing is bound, so the scheduled rebind only clears
 * mDirtyFlags.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import uk.hd.video.player.R;

public final class SwipeRecyclerBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * container_swipe is slot 1 and rv_content is slot 2; the same rv_content id is slot 1 in the
     * no-results binding, because each layout numbers its own views.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container_swipe, 1);
        sViewsWithIds.put(R.id.rv_content, 2);
    }
    // views
    public final RecyclerView recyclerView;
    public final RelativeLayout rootLayout;
    /**
     * Declared with the fully qualified v4 SwipeRefreshLayout, which is the same class the import
     * names.
     */
    public final android.support.v4.widget.SwipeRefreshLayout swipeRefreshLayout;

    public SwipeRecyclerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        // Cast from slot 1, so the container_swipe view must be a v4 SwipeRefreshLayout or a
        // subclass.
        this.swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[2];
        setRootTag(root);
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Setting 1 and then calling requestRebind() makes hasPendingBindings() true until the
            // next executeBindings().
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variables are declared, so every id is refused with false.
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
