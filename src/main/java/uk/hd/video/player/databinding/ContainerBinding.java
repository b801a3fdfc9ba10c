package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

public final class ContainerBinding extends ViewDataBinding {
	private static final ViewDataBinding.b sIncludes = null;
	/**
	 * No id map and no includes: the binding holds only the root, so one slot is requested.
	 */
	private static final SparseIntArray sViewsWithIds = null;

	public final RelativeLayout root;
	/**
	 * -1 until construction; any non-zero value means pending.
	 */
	private long dirtyFlags = -1;

	public ContainerBinding(android.databinding.e bindingComponent, View root) {
		super(bindingComponent, root, 0);
		Object[] bindings = a(bindingComponent, root, 1, sIncludes, sViewsWithIds);
		this.root = (RelativeLayout) bindings[0];
		this.root.setTag(null);
		a(root);
		synchronized (this) {
			dirtyFlags = 1;
		}
		e();
	}

	@Override
	public final boolean c() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected final void b() {
		synchronized (this) {
			dirtyFlags = 0;
		}
	}
}
