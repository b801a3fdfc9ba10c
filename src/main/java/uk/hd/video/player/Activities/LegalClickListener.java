/*
 * Opens AboutActivity in its LegalStatement mode when the settings preference is clicked, passing
 * that mode's code as the "launch_mode" extra.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;
import android.preference.Preference;

final class LegalClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, AboutActivity.class);
        intent.putExtra("launch_mode", AboutActivity.LaunchMode.LegalStatement.getCode());
        fragment.startActivity(intent);
        // Returning true tells the preference framework the click is handled, so no default action
        // follows.
        return true;
    }

    private final SettingsActivity.SettingsFragment fragment;
    private final SettingsActivity activity;

    LegalClickListener(SettingsActivity.SettingsFragment settingsFragment, SettingsActivity settingsActivity) {
        super();
        this.fragment = settingsFragment;
        this.activity = settingsActivity;
    }
}
