/*
 * Builds the settings screen. onCreate picks a theme from the stored theme option and the time of
 * day, then places SettingsFragment as the content. The fragment gives each preference one shared
 * change listener and calls it once with the current value to fill in summaries. The static
 * summariesBound flag separates that binding pass from later user edits: after binding, a theme
 * change restarts the task, and changes to two display keys make finish() return a refresh flag.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

import uk.hd.video.player.R;
import uk.hd.video.player.util.TimeUtils;
import uk.hd.video.player.preferences.DefaultPreferences;

public class SettingsActivity extends ThemedPreferenceActivity {

    private DefaultPreferences themePrefs;
    /**
     * Becomes true when a tracked preference changes after binding and never goes back to false;
     * finish() reports it to the caller.
     */
    private boolean refreshRequired = false;
    // Set once the initial summaries are bound, so only later changes take effect.
    private static boolean summariesBound;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        themePrefs = new DefaultPreferences(this);
        String[] themeOptions = getResources().getStringArray(R.array.pref_theme_options);
        String theme = themePrefs.getTheme();
        // Option 0 forces light and option 1 forces dark. Any other value follows the clock: for
        // example, a third option gives dark when TimeUtils.isDaytime() is false and light
        // otherwise.
        if (theme.equals(themeOptions[0])) {
            setTheme(R.style.AppTheme_Light_ActionBar);
        } else if (theme.equals(themeOptions[1])
                || !TimeUtils.isDaytime()) {
            setTheme(R.style.AppTheme_Dark_ActionBar);
            // The window, not the list, so no content view is made before super.onCreate.
            getWindow().setBackgroundDrawableResource(R.color.colorAppBackground_bk);
        } else {
            setTheme(R.style.AppTheme_Light_ActionBar);
        }

        // The theme is set before super.onCreate so the delegate and the window are built with it.
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        // The fragment is not added to the back stack, so Back or Up finishes the activity instead
        // of removing the fragment.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public void finish() {

        SettingsActivity.summariesBound = false;
        // When no refresh is needed, no result is set and the caller sees the default
        // RESULT_CANCELED.
        if (this.refreshRequired) {
            Intent data = new Intent();
            data.putExtra("refresh_required",refreshRequired);
            setResult(RESULT_OK,data);
        }

        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // Up is treated like Back, so leaving this way also goes through finish() and sets
                // its result.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One listener serves every preference. It runs for user changes and also once per preference
     * during binding, while summariesBound is still false. It always returns true, so every new
     * value is kept.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = (preference, newValue) -> {

        // During binding, the value is the stored string or the preference's summary, not
        // something the user picked.
        String stringValue = newValue.toString();

        if (preference instanceof ListPreference) {

            // This runs only after binding; the binding pass reaches this point with the stored
            // theme and must not restart.
            if (SettingsActivity.summariesBound && preference.getKey().equals(getString(R.string.pref_theme_key))) {

                // Closes this activity and those below it in the task, then opens MainActivity
                // with this screen on top of it, so both are recreated with the new theme.
                finishAffinity();

                // When the themes are changed we need to launch the MainActivity then
                // re-launch the SettingsActivity to reflect the new theme change.
                startActivity(new Intent(this, MainActivity.class));
                startActivity(getIntent());
                // Zero resources mean the relaunch plays no transition animation.
                overridePendingTransition(0, 0);
                // Cleared again so that further calls on this closing screen are not taken as user
                // edits.
                SettingsActivity.summariesBound = false;
            }

            ListPreference listPreference = (ListPreference) preference;
            // Set the summary to reflect the new value.
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            // findIndexOfValue gives -1 when the value is not among the entries, for example the
            // empty default when no theme is stored, and the summary is then cleared.
            preference.setSummary(
                    prefIndex >= 0
                            ? listPreference.getEntries()[prefIndex]
                            : null);

        } else if (preference instanceof SwitchPreference) {

            SwitchPreference switchPreference = (SwitchPreference) preference;
            // The switch keeps its current summary; the new on/off value does not change it.
            preference.setSummary(switchPreference.getSummary());

        } else {

            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }

        // Only these two keys, and only after binding, so the binding calls never set the flag.
        if (SettingsActivity.summariesBound
                && (preference.getKey().equals(getString(R.string.pref_audio_player_key))
                || preference.getKey().equals(getString(R.string.pref_show_last_played_status_key)))) {
            // Tell the caller to refresh its content when this screen finishes
            refreshRequired = true;
        }

        return true;
    };

    /**
     * Reaches the host's preferenceChangeListener field directly, so it works only inside a
     * SettingsActivity.
     */
    public static final class SettingsFragment extends PreferenceFragment {

        private WeakReference<SettingsActivity> activityRef;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_main);
        }

        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            this.activityRef = new WeakReference<>((SettingsActivity) getActivity());
            SettingsActivity activity = this.activityRef.get();
            // Cleared first: a screen recreated (e.g. turned) without finish() finds it still set.
            SettingsActivity.summariesBound = false;

            Preference themePreference = findPreference(getString(R.string.pref_theme_key));
            themePreference.setOnPreferenceChangeListener(activity.preferenceChangeListener);
            // The theme preference is bound first, while the flag is false, so this call only
            // fills in the summary; an unset key gives an empty string.
            activity.preferenceChangeListener.onPreferenceChange(themePreference, PreferenceManager
                    .getDefaultSharedPreferences(themePreference.getContext())
                    .getString(themePreference.getKey(), ""));

            Preference startAudioPlayerPreference = findPreference(getString(R.string.pref_audio_player_key));
            startAudioPlayerPreference.setOnPreferenceChangeListener(activity.preferenceChangeListener);
            // Passes the preference's current summary as the value, so the listener sees that text
            // rather than the stored setting.
            activity.preferenceChangeListener.onPreferenceChange(startAudioPlayerPreference, startAudioPlayerPreference.getSummary());

            Preference rememberMediaSettingsPreference = findPreference(getString(R.string.pref_remember_media_settings_key));
            rememberMediaSettingsPreference.setOnPreferenceChangeListener(activity.preferenceChangeListener);
            activity.preferenceChangeListener.onPreferenceChange(rememberMediaSettingsPreference, rememberMediaSettingsPreference.getSummary());

            Preference showPlayStatusPreference = findPreference(getString(R.string.pref_show_last_played_status_key));
            showPlayStatusPreference.setOnPreferenceChangeListener(activity.preferenceChangeListener);
            activity.preferenceChangeListener.onPreferenceChange(showPlayStatusPreference, showPlayStatusPreference.getSummary());

            Preference resumeMediaPreference = findPreference(getString(R.string.pref_resume_media_key));
            resumeMediaPreference.setOnPreferenceChangeListener(activity.preferenceChangeListener);
            activity.preferenceChangeListener.onPreferenceChange(resumeMediaPreference, PreferenceManager.getDefaultSharedPreferences(resumeMediaPreference.getContext())
                    .getString(resumeMediaPreference.getKey(), ""));

            Preference privacyPolicyPreference = findPreference(getString(R.string.pref_privacy_policy_key));
            privacyPolicyPreference.setOnPreferenceClickListener(new PrivacyPolicyClickListener(this, activity));

            Preference legalPreference = findPreference(getString(R.string.pref_legal_key));
            legalPreference.setOnPreferenceClickListener(new LegalClickListener(this, activity));

            Preference appVersionPreference = findPreference(getString(R.string.pref_app_version_key));
            appVersionPreference.setOnPreferenceChangeListener(activity.preferenceChangeListener);
            // Falls back to "1.1.1" when nothing is stored under this key.
            activity.preferenceChangeListener.onPreferenceChange(appVersionPreference, PreferenceManager
                    .getDefaultSharedPreferences(appVersionPreference.getContext())
                    .getString(appVersionPreference.getKey(), "1.1.1"));
            // This preference has both listeners: the change listener set its summary above, and
            // the click listener opens the About screen.
            appVersionPreference.setOnPreferenceClickListener(new AboutClickListener(this, activity));

            // Set last, after every binding call, so from here on each listener call counts as a
            // user change.
            SettingsActivity.summariesBound = true;
        }

    }
}
