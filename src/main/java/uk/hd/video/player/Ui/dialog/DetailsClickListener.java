/*
 * Click handler for the details dialog's OK button; it only dismisses the given
 * DetailsDialogFragment.
 */
package uk.hd.video.player.Ui.dialog;

import android.view.View;

final class DetailsClickListener implements View.OnClickListener {
	private final DetailsDialogFragment fragment;

	DetailsClickListener(DetailsDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.dismiss();
	}
}
