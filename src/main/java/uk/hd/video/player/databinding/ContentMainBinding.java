/*
 * Binds the main content area: a fragment container, a loading progress bar and an ad container
 * holding adViewAdmob and the adViewFacebook layout. AppBarMainBinding uses it as a nested child,
 * calling its public invalidateAll and hasPendingBindings and running its pass through
 * executeBindingsOn.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import uk.hd.video.player.R;

public final class ContentMainBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    public final RelativeLayout adContainer;
    public final AdView adViewAdmob;
    public final LinearLayout adViewFacebook;
    public final FrameLayout fragmentContainer;
    public final RelativeLayout root;
    public final ProgressBar loadingProgress;
    /**
     * -1 until construction; hasPendingBindings() treats any non-zero value as pending.
     */
    private long mDirtyFlags = -1;


    public ContentMainBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 and the five mapped IDs at 1 to 5; for example, ad_view_admob
        // at 5 becomes adViewAdmob.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.adContainer = (RelativeLayout) bindings[3];
        this.adViewAdmob = (AdView) bindings[5];
        this.adViewFacebook = (LinearLayout) bindings[4];
        this.fragmentContainer = (FrameLayout) bindings[1];
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.loadingProgress = (ProgressBar) bindings[2];
        setRootTag(root);
        // Called last, so the flag is raised only once all fields are assigned.
        invalidateAll();
    }

    /**
     * Public so AppBarMainBinding can re-mark this binding; flags are set to 1 under the lock
     * before requestRebind() is called.
     */
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    static {
        // This block sits below the constructor in the text, yet class initialisation finishes it
        // before any instance is built, so mapBindings never receives a null table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lyt_fragment, 1);
        sViewsWithIds.put(R.id.prg_loading, 2);
        sViewsWithIds.put(R.id.ad_container, 3);
        sViewsWithIds.put(R.id.ad_view_facebook, 4);
        sViewsWithIds.put(R.id.ad_view_admob, 5);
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
            return false;
        }
    }

    @Override
    protected final void executeBindings() {
        synchronized (this) {
            // No view values are bound, so the pass only clears the pending flag.
            this.mDirtyFlags = 0;
        }
    }
}
