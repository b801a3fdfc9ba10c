/*
 * Holds typed references to the views of a folder list row: a thumbnail, a content container and
 * four text views. The constructor finds each view once through mapBindings, using the static
 * id-to-slot table, and keeps it in a public final field, so callers read views directly instead
 * of searching the tree. No variables or observable fields are bound. The only state is
 * mDirtyFlags: the constructor and invalidateAll() set it to 1, executeBindings() clears it, and
 * hasPendingBindings() reports it.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class FolderItemBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its index in the array that mapBindings returns; index 0 is kept for
     * the root, so child ids start at 1.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_thumbnail, 1);
        sViewsWithIds.put(R.id.content_scroll, 2);
        sViewsWithIds.put(R.id.tv_name, 3);
        sViewsWithIds.put(R.id.tv_path, 4);
        sViewsWithIds.put(R.id.tv_count, 5);
        sViewsWithIds.put(R.id.tv_size, 6);
    }
    // views
    public final TextView countText;
    public final RelativeLayout contentLayout;
    public final TextView nameText;
    public final TextView pathText;
    public final RelativeLayout rootLayout;
    public final TextView sizeText;
    public final ImageView thumbnailImage;

    public FolderItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Asks for 7 slots: 6 ids in slots 1 to 6 plus the root in slot 0. Adding a view needs a
        // new table entry, a count one higher and a field cast from its slot.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        // Slot 2 is the view with id content_scroll; if the layout gives it a type other than
        // RelativeLayout, this cast throws ClassCastException.
        this.contentLayout = (RelativeLayout) bindings[2];
        this.thumbnailImage = (ImageView) bindings[1];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.countText = (TextView) bindings[5];
        this.nameText = (TextView) bindings[3];
        this.pathText = (TextView) bindings[4];
        this.sizeText = (TextView) bindings[6];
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
