/*
 * Dismisses the owning ThemedListPreference's dialog when the custom cancel button is clicked,
 * without choosing any entry.
 */
package uk.hd.video.player.Ui.CustomViews;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    private final ThemedListPreference preference;


    @Override
    public final void onClick(View v) {
        preference.getDialog().dismiss();
    }

    CancelClickListener(ThemedListPreference preference) {
        this.preference = preference;
    }

}
