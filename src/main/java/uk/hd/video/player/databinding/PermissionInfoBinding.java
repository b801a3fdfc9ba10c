/*
 * Binds the permission prompt view: an info image, short and long text, and a button to ask for
 * the permission. The constructor maps five slots through the static id table, stores each one as
 * a typed public field and schedules one rebind. executeBindings() has nothing to write into the
 * views, so its only effect is to clear mDirtyFlags, which hasPendingBindings() reads.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class PermissionInfoBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * btn_ask_permission is slot 4, the highest, so the constructor asks mapBindings for 5 slots.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_info, 1);
        sViewsWithIds.put(R.id.tv_info_short, 2);
        sViewsWithIds.put(R.id.tv_info_long, 3);
        sViewsWithIds.put(R.id.btn_ask_permission, 4);
    }
    // views
    public final Button askPermissionButton;
    public final ImageView infoImage;
    public final TextView infoLongText;
    public final TextView infoShortText;
    public final RelativeLayout rootLayout;

    public PermissionInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        // If the view at btn_ask_permission is not a Button, this cast throws ClassCastException.
        this.askPermissionButton = (Button) bindings[4];
        this.infoImage = (ImageView) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.infoLongText = (TextView) bindings[3];
        this.infoShortText = (TextView) bindings[2];
        setRootTag(root);
        // Flags go to 1 under the same lock that hasPendingBindings() reads with, so hasPendingBindings() returns true until executeBindings()
        // sets them back to 0.
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        // Sets the flags back to 1 and schedules another rebind; with no bound data, that rebind
        // only clears them again.
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // No variable ids exist for this layout, so every call returns false and stores nothing.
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
