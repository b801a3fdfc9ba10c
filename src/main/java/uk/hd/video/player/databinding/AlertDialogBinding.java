/*
 * Holds direct references to the views of an alert dialog layout, found once at construction, and
 * tracks whether a binding pass is pending. sViewsWithIds tells mapBindings which slot each view
 * ID goes into, and the constructor casts each slot to its field. The dirty flag is raised by the
 * constructor and invalidateAll and cleared by executeBindings. The layout has no variables or
 * observed fields, so a binding pass changes no view.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class AlertDialogBinding extends ViewDataBinding {
    /**
     * There are no included layouts, so mapBindings resolves every slot from this class's own ID
     * table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes  = null;
    private static final SparseIntArray    sViewsWithIds;

    static {
        // Slot 0 is the root view, so these entries fill slots 1 to 6, matching the array size of
        // 7 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lyt_top, 1);
        sViewsWithIds.put(R.id.iv_icon, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.tv_message, 4);
        sViewsWithIds.put(R.id.btn_cancel, 5);
        sViewsWithIds.put(R.id.btn_ok, 6);
    }

    public final Button                   cancelButton;
    public final TextView                 messageText;
    public final Button                   okButton;
    public final ImageView                icon;
    /**
     * -1 until construction sets it to 1; hasPendingBindings() reports pending for any non-zero value and executeBindings()
     * resets it to 0.
     */
    private      long                     dirtyFlags = -1;
    public final RelativeLayout           root;
    public final LinearLayout             topLayout;
    public final TextView                 titleText;


    public AlertDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the root's view tree and returns an array in which index 0 is the root
        // and each other index holds the view whose ID sViewsWithIds maps to it; for example,
        // btn_ok lands at index 6 and becomes okButton.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.cancelButton = (Button) bindings[5];
        this.okButton = (Button) bindings[6];
        this.icon = (ImageView) bindings[2];
        this.root = (RelativeLayout) bindings[0];
        // Clears the root's plain tag before setRootTag stores this binding on the root.
        this.root.setTag(null);
        this.topLayout = (LinearLayout) bindings[1];
        this.messageText = (TextView) bindings[4];
        this.titleText = (TextView) bindings[3];
        setRootTag(root);
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        // Schedules the pending pass, and executeBindings later drops the flag back to 0.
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
        // Returns false for every id because the layout declares no variables.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed field can trigger a rebind.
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
