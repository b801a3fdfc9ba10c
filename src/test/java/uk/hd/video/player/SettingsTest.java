/*
 * Robolectric tests of the settings screen: each test builds SettingsActivity, taps a preference
 * row through the fragment's ListView with tap, picks an option in the app's choice dialog with
 * choose, then checks the stored value through DefaultPreferences, the row's summary, the
 * activity's result and whether the screens restart. Theme cases move the default time zone with
 * atHour to fix the local hour, and judge darkness by comparing the resolved background attribute
 * with the dark color. setUp clears TestDevice's static state and a static flag of
 * SettingsActivity, and tearDown ends created services and restores the saved zone, so one test's
 * state does not reach the next.
 */
package uk.hd.video.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import uk.hd.video.player.Activities.AboutActivity;
import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.SettingsActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.preferences.DefaultPreferences;
import uk.hd.video.player.util.ThemeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Default time zone as it was before the test, kept so tearDown can undo what atHour changes.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // Drops the singletons and static lifecycle fields a previous test left behind, since
        // Robolectric keeps static fields between tests.
        TestDevice.reset();
        // A static that an earlier test's unfinished screen leaves set.
        java.lang.reflect.Field summariesBound = SettingsActivity.class.getDeclaredField("summariesBound");
        // The field is private and static, so reflection with a null target is the way to reset it
        // to false before the screen under test is built.
        summariesBound.setAccessible(true);
        summariesBound.set(null, false);
        // Saved here, before any test calls atHour.
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the scan service's threads so nothing they post lands in the next test's setup.
        TestDevice.destroyServices();
        // Puts back the zone saved in setUp so later tests see the real local hour again.
        TimeZone.setDefault(zone);
    }

    @Test
    public void eachEntryShowsItsSummary() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("Auto (by time of day)", summary(settings, R.string.pref_theme_key));
        assertEquals("List and play music as well as videos", summary(settings, R.string.pref_audio_player_key));
        assertEquals("Keep each file's volume and brightness", summary(settings, R.string.pref_remember_media_settings_key));
        assertEquals("Show how far each file was played", summary(settings, R.string.pref_show_last_played_status_key));
        assertEquals("Resume with Start Over", summary(settings, R.string.pref_resume_media_key));
        assertEquals("1.1.1", summary(settings, R.string.pref_app_version_key));
    }

    @Test
    public void choosingTheDarkThemeRestartsTheScreensInDark() {
        // At noon the automatic theme is light, so a dark result afterwards can only come from the
        // choice made below.
        atHour(12);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(isDark(settings));

        // tap opens the theme's choice dialog and choose picks its Dark row.
        tap(settings, R.string.pref_theme_key);
        choose("Dark");

        assertEquals("Dark", new DefaultPreferences(settings).getTheme());
        assertEquals("Dark", summary(settings, R.string.pref_theme_key));
        // A theme change finishes the settings screen rather than only updating it.
        assertTrue("the app's screens are closed", settings.isFinishing());
        // Robolectric hands back the last started first: MainActivity was started before the settings.
        SettingsActivity reopened = TestDevice.follow(settings, SettingsActivity.class);
        MainActivity main = TestDevice.follow(settings, MainActivity.class);
        assertTrue(isDark(main));
        assertTrue(isDark(reopened));
        assertEquals("Dark", summary(reopened, R.string.pref_theme_key));
        // A screen built afterwards, not reached through the restart, also reads the stored Dark
        // choice.
        assertTrue(isDark(Robolectric.buildActivity(AboutActivity.class).setup().get()));
    }

    @Test
    public void turningTheScreenDoesNotRestartIt() {
        // recreate runs the same destroy and rebuild as a rotation; the test checks that this
        // alone takes no theme restart path, so nothing finishes and no activity is started.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.recreate();

        assertFalse(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void byTimeOfDayIsLightByDayAndDarkAtNightOnEveryScreen() {
        // With no theme stored, noon counts as day and 23 as night for every screen checked.
        atHour(12);
        // darkOn builds each screen, reads its theme and destroys it before the next one.
        assertFalse(darkOn(SettingsActivity.class));
        assertFalse(darkOn(AboutActivity.class));
        assertFalse(darkOn(MainActivity.class));

        atHour(23);
        assertTrue(darkOn(SettingsActivity.class));
        assertTrue(darkOn(AboutActivity.class));
        assertTrue(darkOn(MainActivity.class));

        // A chosen Light stays light at night.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_theme_key), "Light").commit();
        // commit writes synchronously, so the screens built next already read Light and stay light
        // at 23.
        assertFalse(darkOn(SettingsActivity.class));
        assertFalse(darkOn(MainActivity.class));
    }

    @Test
    public void turningTheAudioPlayerOffHidesTheDrawersAudioEntries() throws Exception {
        // Robolectric's MediaStore answers the video and the audio table alike, so every file
        // is listed as a video here whichever way the setting is.
        TestDevice.grantStorage();
        // One 100-byte, 60-second video under Movies/Clips, so the library has a folder to list.
        TestDevice.addMedia("Clips", "a.mp4", "video/mp4", new byte[100], 60000);
        // Created first so that MainActivity's bindService calls reach these services.
        TestDevice.createServices(WorkerService.class, PlayerService.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(settings, R.string.pref_audio_player_key);
        // Leaving the screen, as the user would, before its result is read.
        settings.finish();

        assertFalse(new DefaultPreferences(settings).isAudioPlayer());
        // Turning the audio player off asks the caller to reload its lists.
        assertRefreshRequired(settings);
        // launch waits until the folder list shows at least one folder.
        MainActivity main = TestDevice.launch().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // With audio off, the audio and the combined media entries are hidden while the video
        // entry stays.
        assertFalse(nav.getMenu().findItem(R.id.nav_audios).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_media).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.nav_videos).isVisible());
        // Each row's texts are joined with " | ", so the folder name comes first in the row.
        assertTrue(TestDevice.rows(TestDevice.list(main)).get(0).startsWith("Clips | "));
    }

    @Test
    public void turningRememberMediaSettingsOffIsKeptWithoutARefresh() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(settings, R.string.pref_remember_media_settings_key);
        settings.finish();

        assertFalse(new DefaultPreferences(settings).isRememberMediaSettings());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertNull(shadowOf(settings).getResultIntent());
    }

    @Test
    public void resumeMediaOffersThreeChoicesInItsOwnDialog() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The row opens the app's own dialog, with a title view and a list of options, not the
        // platform's list dialog.
        tap(settings, R.string.pref_resume_media_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.lv_preference);
        assertEquals("Resume media", ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Exactly three options are offered.
        assertEquals(3, options.getAdapter().getCount());
        List<Object> offered = new ArrayList<>();
        Preference resume = preference(settings, R.string.pref_resume_media_key);
        Preference.OnPreferenceChangeListener bound = resume.getOnPreferenceChangeListener();
        // Wraps the bound listener to record each value handed to it while still delegating, so
        // the value is stored and the summary updated as before; ArrayList.add returns true, so
        // the delegate is always reached.
        resume.setOnPreferenceChangeListener((p, value) -> offered.add(value) && bound.onPreferenceChange(p, value));
        choose("Do not resume");
        // Exactly one change arrived, carrying the option's text as its value.
        assertEquals(Arrays.asList("Do not resume"), offered);

        assertFalse(dialog.isShowing());
        assertEquals("Do not resume", new DefaultPreferences(settings).getResumeMedia());
        assertEquals("Do not resume", summary(settings, R.string.pref_resume_media_key));
        // Only a theme change restarts the screens, so this screen is still open.
        assertFalse("the theme was not touched", settings.isFinishing());
        settings.finish();
        // No refresh is asked for after a resume-media change.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void cancellingTheChoiceDialogKeepsTheValue() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        tap(settings, R.string.pref_resume_media_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's own cancel button, then idle runs whatever the click posted.
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The default value is kept because no change reached the preference.
        assertEquals("Resume with Start Over", new DefaultPreferences(settings).getResumeMedia());
    }

    private static void assertRefreshRequired(SettingsActivity settings) {
        // RESULT_OK alone is not enough: the refresh_required extra must be true, and a missing
        // extra reads as false and fails.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("refresh_required", false));
    }

    /** Moves the default time zone so that the local hour is the given one. */
    private static void atHour(int hour) {
        // Offset is local hour minus current UTC hour, in milliseconds: at 09 UTC, atHour(23)
        // gives (23 - 9) * 3600000 = 50400000, so +14 h and a local hour of 23; at 20 UTC,
        // atHour(12) gives -8 h.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "Test"));
    }

    /** Opens the screen, reads its theme and closes it again (without the storage grant the main screen only asks for it and waits). */
    private static boolean darkOn(Class<? extends Activity> screen) {
        // setup takes the screen through create, start and resume, so its theme is applied before
        // it is read.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        boolean dark = isDark(controller.get());
        // Destroyed so the next screen built reads the theme on its own.
        controller.pause().stop().destroy();
        return dark;
    }

    private static boolean isDark(Activity activity) {
        // True only when the theme's background attribute resolves to the same color as the dark
        // background resource.
        return ThemeUtils.resolveThemeAttribute(activity, R.attr.colorAppBackground) == activity.getResources().getColor(R.color.colorAppBackground_bk);
    }

    static Preference preference(SettingsActivity settings, int keyRes) {
        // The preference fragment is placed in the activity's content view; visible within the
        // package so other tests can find preferences the same way.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(settings.getString(keyRes));
    }

    private static String summary(SettingsActivity settings, int keyRes) {
        CharSequence summary = preference(settings, keyRes).getSummary();
        // A preference with no summary gives null rather than the text "null".
        return summary == null ? null : summary.toString();
    }

    /** Taps the preference's row in the settings list. */
    static void tap(SettingsActivity settings, int keyRes) {
        // Runs pending main-looper work first so the fragment's list has its rows before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        Preference preference = preference(settings, keyRes);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Identity comparison, because the adapter's items are the Preference objects
            // themselves.
            if (adapter.getItem(i) == preference) {
                // A click on the row goes through the list's item click path to the preference, as
                // a real tap would.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                // Runs what the click posted, such as showing a dialog or storing a value, before
                // the caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The key has a preference but no visible row, so the test fails here.
        throw new AssertionError("no row for " + preference.getKey());
    }

    /** Taps the option's row in the shown choice dialog. */
    private static void choose(String option) {
        // Works on the most recently shown dialog, so it must follow the tap that opened it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.lv_preference);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Rows match by the text of their adapter item.
            if (option.equals(options.getAdapter().getItem(i).toString())) {
                // The position doubles as the row id.
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                // Runs the posted handling so the value is stored and the dialog closed before the
                // caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No row carries this text, so the test fails here.
        throw new AssertionError("no option " + option);
    }
}
