/*
 * Binds a layout whose only referenced view is its root RelativeLayout, with a dirty flag that
 * construction and invalidateAll set to 1 and executeBindings clears.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

public final class ContainerBinding extends ViewDataBinding {
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * No view IDs are mapped, so mapBindings fills only slot 0, with the root.
	 */
	private static final SparseIntArray sViewsWithIds = null;

	public final RelativeLayout root;
	/**
	 * Any non-zero value counts as pending, and -1 lasts only until the constructor sets 1.
	 */
	private long dirtyFlags = -1;

	public ContainerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
		this.root = (RelativeLayout) bindings[0];
		this.root.setTag(null);
		setRootTag(root);
		synchronized (this) {
			dirtyFlags = 1;
		}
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
		return false;
	}

	@Override
	protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Nothing is observed, so no field change causes a rebind.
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
