/*
 * Binds a splash screen layout made of a background image, an overlay view, a launcher image, a
 * center view and a version text inside a RelativeLayout root. Views are found once at
 * construction. The only state is the pending flag, which the constructor and invalidateAll set to
 * 1 and executeBindings clears.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class SplashBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Created in its own initialiser so the static block below can fill it; slots 1 to 5 follow
     * the root at 0.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
            sViewsWithIds.put(R.id.iv_background, 1);
            sViewsWithIds.put(R.id.v_overlay, 2);
            sViewsWithIds.put(R.id.iv_launcher, 3);
            sViewsWithIds.put(R.id.center, 4);
            sViewsWithIds.put(R.id.tv_version, 5);
        }
    public final View center;
    public final ImageView background;
    public final ImageView launcher;
    /**
     * Holds -1 until construction sets 1, and any non-zero value is reported as pending.
     */
    private long     dirtyFlags = -1;
    public final RelativeLayout root;
    public final TextView version;
    public final View overlay;


    public SplashBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.center = (View) bindings[4];
        this.background = (ImageView) bindings[1];
        this.launcher = (ImageView) bindings[3];
        this.root = ((RelativeLayout) bindings[0]);
        // Clears the root's plain tag before setRootTag stores this binding on it.
        this.root.setTag(null);
        this.version = (TextView) bindings[5];
        this.overlay = (View) bindings[2];
        setRootTag(root);
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returns false for any id, because the layout declares no variables.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so changes never request a rebind.
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
