/*
 * Binds an app bar layout that includes the content_main layout and keeps the nested
 * ContentMainBinding as a child. Invalidation, pending checks and binding passes are all passed
 * down to that child, so marking or running this binding also marks or runs the content binding.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

import uk.hd.video.player.R;

public final class AppBarMainBinding extends ViewDataBinding {
    /**
     * Size 4 matches the slot count handed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(4);
    private static final SparseIntArray sViewsWithIds;

    static {
        // Under the root at index 0, the include tagged content_main is bound with layout
        // content_main and placed in slot 1, which is why bindings[1] is cast to
        // ContentMainBinding.
        sIncludes.setIncludes(0, new String[]{"content_main"}, new int[]{1}, new int[]{R.layout.content_main});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
    }

    private final CoordinatorLayout coordinator;
    public final AppBarLayout appBar;
    public final ContentMainBinding contentMain;
    public final Toolbar toolbar;
    private long mDirtyFlags = -1;

    public AppBarMainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.appBar = (AppBarLayout) bindings[2];
        this.contentMain = (ContentMainBinding) bindings[1];
        // Registers the nested binding as a child of this one with the base class.
        setContainedBinding(this.contentMain);
        this.coordinator = (CoordinatorLayout) bindings[0];
        this.coordinator.setTag(null);
        this.toolbar = (Toolbar) bindings[3];
        setRootTag(root);
        // Must run after contentMain is assigned, because invalidateAll dereferences it.
        invalidateAll();
    }

    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        this.contentMain.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // This check runs outside the lock on this, so a pending child makes this binding report
        // pending even after its own flags are 0.
        if (this.contentMain.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
        // Own flags are cleared first, then the child runs its own pending pass.
        executeBindingsOn(this.contentMain);
    }
}
