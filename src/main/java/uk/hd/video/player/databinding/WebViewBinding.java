/*
 * Binds a layout made of a RelativeLayout root and a WebView, both found once at construction. The
 * only state is the pending flag described on mDirtyFlags. There are no variables or observed
 * fields, so a binding pass touches no view.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import uk.hd.video.player.R;

public final class WebViewBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    /**
     * -1 until construction sets it to 1; hasPendingBindings() treats any non-zero value as pending and executeBindings() clears
     * it to 0.
     */
    private long mDirtyFlags = -1;
    public final RelativeLayout root;
    public final WebView webView;

    public WebViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root at 0 and webView at 1, as mapped by the table below.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.webView = (WebView) bindings[1];
        setRootTag(root);
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Schedules a pass that ends with executeBindings clearing the flag.
        requestRebind();
    }

    static {
        // Although placed after the constructor in the text, class initialisation completes this
        // block before any instance is created.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.webView, 1);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never requests a rebind.
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
