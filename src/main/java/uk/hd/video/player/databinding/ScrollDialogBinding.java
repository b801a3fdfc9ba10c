/*
 * Binds a dialog layout with a header (icon and title), a scrolling content area holding a
 * LinearLayout, and a single OK button. mapBindings finds the views once at construction. The only
 * state is the pending flag, set by the constructor and invalidateAll and cleared by
 * executeBindings.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import uk.hd.video.player.R;

public final class ScrollDialogBinding extends ViewDataBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;

	static {
		// Slots 1 to 6 follow the root at slot 0, giving the seven slots requested from
		// mapBindings.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.lyt_top, 1);
		sViewsWithIds.put(R.id.iv_icon, 2);
		sViewsWithIds.put(R.id.tv_title, 3);
		sViewsWithIds.put(R.id.content_scroll, 4);
		sViewsWithIds.put(R.id.lyt_content, 5);
		sViewsWithIds.put(R.id.btn_ok, 6);
	}

	public final Button okButton;
	public final ScrollView contentScroll;
	public final ImageView icon;
	/**
	 * Non-zero means pending; set to 1 at construction and cleared by executeBindings().
	 */
	private long dirtyFlags = -1;
	public final RelativeLayout root;
	public final LinearLayout topLayout;
	public final LinearLayout contentLayout;
	public final TextView titleText;

	public ScrollDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
		okButton = (Button) bindings[6];
		contentScroll = (ScrollView) bindings[4];
		icon = (ImageView) bindings[2];
		// The order of these assignments does not matter; each field reads the slot the table gave
		// its ID, for example lyt_content at index 5.
		contentLayout = (LinearLayout) bindings[5];
		this.root = (RelativeLayout) bindings[0];
		this.root.setTag(null);
		topLayout = (LinearLayout) bindings[1];
		titleText = (TextView) bindings[3];
		setRootTag(root);
		synchronized (this) {
			dirtyFlags = 1;
		}
		// Schedules a pass that will reset dirtyFlags to 0.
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
		// Rejects every variable id, since the layout declares none.
		return false;
	}

	@Override
	protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
			// Only clears the flag, because there are no expressions to evaluate.
			dirtyFlags = 0;
		}
	}
}
