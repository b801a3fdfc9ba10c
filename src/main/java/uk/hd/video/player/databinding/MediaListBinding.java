/*
 * Binds a media list layout with a header (an icon and a title in a top layout) above a
 * RecyclerView, and tracks only whether a binding pass is pending. There are no variables or
 * observed fields, so passes change no view.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class MediaListBinding extends ViewDataBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;

	static {
		// Fills slots 1 to 4; slot 0 is the root, for five slots in all.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.lyt_top, 1);
		sViewsWithIds.put(R.id.iv_icon, 2);
		sViewsWithIds.put(R.id.tv_title, 3);
		sViewsWithIds.put(R.id.rv_media, 4);
	}

	public final ImageView icon;
	public final RecyclerView mediaList;
	public final RelativeLayout root;
	public final LinearLayout topLayout;
	/**
	 * Non-zero means pending; cleared by executeBindings().
	 */
	private long dirtyFlags = -1;
	public final TextView titleText;

	public MediaListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
		icon = (ImageView) bindings[2];
		this.root = (RelativeLayout) bindings[0];
		// Clears the root's plain tag before setRootTag records this binding on it.
		this.root.setTag(null);
		topLayout = (LinearLayout) bindings[1];
		mediaList = (RecyclerView) bindings[4];
		titleText = (TextView) bindings[3];
		setRootTag(root);
		synchronized (this) {
			dirtyFlags = 1;
		}
		// Acts on the pending state set just above, and executeBindings clears it on the next
		// pass.
		requestRebind();
	}

	@Override
	public final void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 1;
		}
		requestRebind();
	}

	@Override
	public final boolean setVariable(int variableId, Object variable) {
		// Every variable id is refused, as the layout declares none.
		return false;
	}

	@Override
	protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Always false, because there are no observed fields to react to.
		return false;
	}

	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected final void executeBindings() {
		synchronized (this) {
			dirtyFlags = 0;
		}
	}
}
