/*
 * Opens AboutActivity in its About mode when the settings fragment's preference is clicked,
 * passing that mode's code as the "launch_mode" extra.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;
import android.preference.Preference;

final class AboutClickListener implements Preference.OnPreferenceClickListener {
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, AboutActivity.class);
        intent.putExtra("launch_mode", AboutActivity.LaunchMode.About.getCode());
        // The fragment starts the activity; the SettingsActivity reference is used only as the
        // Intent's context.
        fragment.startActivity(intent);
        return true;
    }

    private final SettingsActivity activity;
    private final SettingsActivity.SettingsFragment fragment;

    AboutClickListener(SettingsActivity.SettingsFragment fragment, SettingsActivity activity) {
        super();
        this.fragment = fragment;
        this.activity = activity;
    }
}
