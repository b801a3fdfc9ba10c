/*
 * Forwards a click on an option icon to the adapter's dispatchOptionClick, with the control action
 * and row position captured at bind time, so that row can be redrawn.
 */
package uk.hd.video.player.adapter;

import android.view.View;

import uk.hd.video.player.Ui.controls.PlayerControlsView.ControlAction;

final class OptionClickListener implements View.OnClickListener {
    private final ControlAction option;
    private final int position;
    private final OptionsAdapter adapter;

    OptionClickListener(OptionsAdapter adapter, ControlAction option, int position) {
        this.adapter = adapter;
        this.option = option;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.dispatchOptionClick(option, position);
    }
}
