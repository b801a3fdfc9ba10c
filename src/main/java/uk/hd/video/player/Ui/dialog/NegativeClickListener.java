/*
 * Routes a click on the alert dialog's cancel button to AlertDialogFragment.onNegativeClick, which
 * informs the listener and then dismisses.
 */
package uk.hd.video.player.Ui.dialog;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
	
	private final AlertDialogFragment fragment;
	
	NegativeClickListener(AlertDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.onNegativeClick();
	}
}
