/*
 * Binds the top-level drawer layout, which holds a navigation view and the included app_bar_main
 * layout as a nested AppBarMainBinding. Invalidation and binding passes cascade downward: this
 * binding marks or runs appBarMain, which in turn marks or runs its ContentMainBinding, so one
 * call here covers all three levels.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;

import uk.hd.video.player.R;

public final class MainBinding extends ViewDataBinding {
    /**
     * Size 3 matches the three slots passed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(3);
    private static final SparseIntArray sViewsWithIds;
    public final AppBarMainBinding appBarMain;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;
    private long mDirtyFlags = -1;

    public MainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.appBarMain = (AppBarMainBinding) bindings[1];
        setContainedBinding(this.appBarMain);
        this.drawerLayout = (DrawerLayout) bindings[0];
        this.drawerLayout.setTag(null);
        this.navView = (NavigationView) bindings[2];
        setRootTag(root);
        synchronized (this) {
            // hasPendingBindings() only tests for non-zero, so 2 simply marks this binding pending.
            this.mDirtyFlags = 2;
        }
        // Cascades the mark: appBarMain sets its flags to 2 and invalidates contentMain, and each
        // then requests a rebind.
        this.appBarMain.invalidateAll();
        requestRebind();
    }

    static {
        // The include tagged app_bar_main under the root is bound to slot 1 with layout
        // app_bar_main, giving the AppBarMainBinding at bindings[1], while nav_view takes slot 2.
        sIncludes.setIncludes(0, new String[]{"app_bar_main"}, new int[]{1}, new int[]{R.layout.app_bar_main});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nav_view, 2);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        this.appBarMain.invalidateAll();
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
        // This is queried outside the lock, and through AppBarMainBinding it also reports a
        // pending ContentMainBinding.
        if (this.appBarMain.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
        executeBindingsOn(this.appBarMain);
    }
}
