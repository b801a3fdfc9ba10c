/*
 * Routes a click on the alert dialog's OK button to AlertDialogFragment.onPositiveClick, which
 * informs the listener and then dismisses.
 */
package uk.hd.video.player.Ui.dialog;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
	
	private final AlertDialogFragment fragment;
	
	PositiveClickListener(AlertDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.onPositiveClick();
	}
}
