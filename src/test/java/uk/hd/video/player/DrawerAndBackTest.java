/*
 * Robolectric tests that drive MainActivity through its navigation drawer and the back key. They
 * check which list fragment shows, the toolbar title, the intents the activity starts and when it
 * finishes. Each test launches a fresh activity after setUp has reset the TestDevice harness,
 * granted storage, created the worker and player services and seeded three files in two folders.
 * Drawer picks go straight to onNavigationItemSelected. Because the host never draws, the drawer's
 * slide is advanced by calling computeScroll inside waitFor polls.
 */
package uk.hd.video.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.SettingsActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.DirectoryFragment;
import uk.hd.video.player.Ui.directories.MediaListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndBackTest {

    /**
     * Set by each test from TestDevice.launch; every helper below reads it, so a helper called
     * before a launch would throw a NullPointerException.
     */
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, failed ones included, so the services created in setUp
        // are destroyed each time and do not carry into the next test.
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.grantStorage();
        // The services exist before any activity starts, since MainActivity is launched only
        // inside the tests.
        TestDevice.createServices(WorkerService.class, PlayerService.class);
        DeviceMediaStore.install();
        // These files give the counts the tests assert: Clips holds one video and one audio and
        // Other holds one video, so Videos lists 2, Audios 1, All media 3 and the folder list 2
        // rows.
        TestDevice.addMedia("Clips", "beach.mp4", "video/mp4", new byte[3000], 60000);
        TestDevice.addMedia("Clips", "cello.mp3", "audio/mpeg", new byte[2000], 90000);
        TestDevice.addMedia("Other", "dune.mp4", "video/mp4", new byte[500], 30000);
    }

    // Directories, Videos, Audios and All media open those lists.
    @Test
    public void drawerOpensEachList() {
        main = TestDevice.launch().get();
        pick(R.id.nav_videos);
        // The list fills asynchronously, so waitFor polls until the shown fragment is a
        // MediaListFragment whose adapter holds exactly 2 items.
        assertTrue(TestDevice.waitFor(() -> listed(2)));
        assertEquals(main.getString(R.string.nav_all_videos), TestDevice.toolbar(main).getTitle().toString());
        // Names are sorted before comparing because the test does not fix the list's sort order.
        assertEquals(Arrays.asList("beach.mp4", "dune.mp4"), sorted(TestDevice.names(TestDevice.list(main))));

        pick(R.id.nav_audios);
        assertTrue(TestDevice.waitFor(() -> listed(1)));
        assertEquals(main.getString(R.string.nav_all_audios), TestDevice.toolbar(main).getTitle().toString());
        assertEquals(Arrays.asList("cello.mp3"), TestDevice.names(TestDevice.list(main)));

        pick(R.id.nav_media);
        assertTrue(TestDevice.waitFor(() -> listed(3)));
        assertEquals(main.getString(R.string.nav_all_media), TestDevice.toolbar(main).getTitle().toString());

        pick(R.id.nav_directories);
        // The folder view is back once a DirectoryFragment shows one row per seeded folder, Clips
        // and Other.
        assertTrue(TestDevice.waitFor(() -> TestDevice.shown(main) instanceof DirectoryFragment && TestDevice.rows(TestDevice.list(main)).size() == 2));
        // After three category switches and a return to the folders, exactly one back-stack entry
        // remains.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    // With the audio-player setting off, Audios and All media are hidden.
    @Test
    public void audioPlayerOffHidesAudiosAndAllMedia() {
        // commit, not apply, writes the preference synchronously, so it is already stored when the
        // activity reads it at launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_audio_player_key), false).commit();
        main = TestDevice.launch().get();
        assertFalse(TestDevice.navItem(main, R.id.nav_audios).isVisible());
        assertFalse(TestDevice.navItem(main, R.id.nav_media).isVisible());
        assertTrue(TestDevice.navItem(main, R.id.nav_videos).isVisible());
        assertTrue(TestDevice.navItem(main, R.id.nav_directories).isVisible());
    }

    // Rate opens the store, or the web page when no store app answers.
    @Test
    public void rateOpensStoreOrWebPage() {
        main = TestDevice.launch().get();
        // With checkActivities on, Robolectric fails startActivity for an intent that no activity
        // resolves, so which apps answer decides which intent Rate starts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // At first only the web URL resolves, to a browser, so this pick must fall back to the web
        // page.
        answer(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=uk.hd.video.player")), "com.android.browser");
        pick(R.id.nav_rate);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=uk.hd.video.player", web.getDataString());

        // Once a store app also answers the market URI, the next pick must prefer it over the web
        // page.
        answer(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uk.hd.video.player")), "com.android.vending");
        pick(R.id.nav_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=uk.hd.video.player", rate.getDataString());
        // The flag is tested with a bit mask because other flags may also be set on the intent.
        assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    // Share sends the store link through a chooser.
    @Test
    public void shareSendsStoreLinkThroughChooser() {
        main = TestDevice.launch().get();
        pick(R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT; it is unwrapped to check its
        // action, type and text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=uk.hd.video.player", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Settings opens once the drawer has closed; "refresh_required" restarts MainActivity.
    @Test
    public void settingsOpensAfterDrawerClosesAndRefreshRestarts() {
        main = TestDevice.launch().get();
        openDrawer();
        pick(R.id.nav_settings);
        // Nothing starts at the pick itself; Settings waits for the drawer to finish closing.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // settle advances the drawer's slide on each poll; without it the drawer would never
        // report closed in a host that never draws.
        assertTrue(TestDevice.waitFor(() -> settle() && !drawer().isDrawerOpen(GravityCompat.START)));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // A later close of the drawer does not open Settings again.
        openDrawer();
        // Closing the drawer with no new Settings pick must start nothing, so one pick opens
        // Settings at most once.
        drawer().closeDrawer(GravityCompat.START);
        assertTrue(TestDevice.waitFor(() -> settle() && !drawer().isDrawerOpen(GravityCompat.START)));
        assertNull(shadowOf(main).peekNextStartedActivity());

        Intent result = new Intent().putExtra("refresh_required", true);
        // receiveResult delivers the result as if Settings returned for that intent;
        // refresh_required set to true must make MainActivity finish and start a new MainActivity.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, result);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    // Back closes the drawer, then the search, returns from a category list to the folders, and exits.
    @Test
    public void backClosesDrawerThenSearchThenReturnsToFoldersThenExits() {
        main = TestDevice.launch().get();
        pick(R.id.nav_videos);
        assertTrue(TestDevice.waitFor(() -> listed(2)));
        openDrawer();

        // The first back only closes the drawer; the videos list stays shown.
        main.onBackPressed();
        assertTrue(TestDevice.waitFor(() -> settle() && !drawer().isDrawerOpen(GravityCompat.START)));
        assertTrue(TestDevice.shown(main) instanceof MediaListFragment);

        SearchView search = TestDevice.openSearch(main);
        assertFalse(search.isIconified());
        main.onBackPressed();
        TestDevice.waitFor(() -> true);
        assertTrue(search.isIconified());
        assertTrue(TestDevice.shown(main) instanceof MediaListFragment);

        // With the drawer and search closed, back from a category list returns to the folders
        // instead of finishing.
        main.onBackPressed();
        assertTrue(TestDevice.waitFor(() -> TestDevice.showsFolders(main)));
        assertFalse(main.isFinishing());

        // From the folder list, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Back from a folder's media list returns to the folder list.
    @Test
    public void backFromFolderMediaReturnsToFolders() {
        main = TestDevice.launch().get();
        // The returned rows are unused; the call comes before getChildAt(0), which needs the
        // list's children to be present.
        TestDevice.rows(TestDevice.list(main));
        TestDevice.list(main).getChildAt(0).performClick();
        assertTrue(TestDevice.waitFor(() -> TestDevice.shown(main) instanceof MediaListFragment && TestDevice.list(main) != null && TestDevice.list(main).getAdapter() != null));
        main.onBackPressed();
        assertTrue(TestDevice.waitFor(() -> TestDevice.shown(main) instanceof DirectoryFragment));
        // Opening a folder and going back leaves exactly one back-stack entry, and the activity
        // keeps running.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());
    }

    // The folder list's Search opens its search screen with the field open; back returns to the folders.
    @Test
    public void backFromFolderSearchReturnsToFolders() {
        main = TestDevice.launch().get();
        // The search item may not be in the toolbar menu right after launch, so the test waits for
        // it before triggering it; this wait is not asserted.
        TestDevice.waitFor(() -> TestDevice.toolbar(main).getMenu().findItem(R.id.action_search) != null);
        TestDevice.toolbar(main).getMenu().performIdentifierAction(R.id.action_search, 0);
        // Search from the folder list opens a media list over all 3 seeded files.
        assertTrue(TestDevice.waitFor(() -> listed(3)));
        SearchView search = (SearchView) TestDevice.menu(main).findItem(R.id.action_search).getActionView();
        assertFalse(search.isIconified());

        main.onBackPressed();
        assertTrue(TestDevice.waitFor(() -> TestDevice.showsFolders(main)));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());
    }

    // ---- helpers

    private void pick(int id) {
        // Calls the activity's listener directly with the real drawer menu item, as a tap on that
        // row would, without touching the drawer view.
        main.onNavigationItemSelected(TestDevice.navItem(main, id));
    }

    /** An installed app that answers the intent. */
    private void answer(Intent intent, String packageName) {
        // Registers a resolving activity for this exact intent so the package manager reports an
        // app that handles it; its name is built from the package, e.g. com.android.browser.Main.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private DrawerLayout drawer() {
        // Takes the first child of the content frame as the drawer, so the activity's layout root
        // must be a DrawerLayout or the cast throws.
        return (DrawerLayout) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The host's frame: the drawer slides on each draw pass. */
    private boolean settle() {
        // Steps the drawer's settle scroller once and always returns true, so it can lead a
        // waitFor condition joined with &&.
        drawer().computeScroll();
        return true;
    }

    private void openDrawer() {
        drawer().openDrawer(GravityCompat.START);
        // Each poll runs settle before isDrawerOpen, moving the slide forward until the drawer
        // reports open.
        assertTrue(TestDevice.waitFor(() -> settle() && drawer().isDrawerOpen(GravityCompat.START)));
    }

    private boolean listed(int count) {
        // Each check guards the next: the list and its adapter may not exist yet while the
        // fragment loads, and the item count must match exactly.
        return TestDevice.shown(main) instanceof MediaListFragment && TestDevice.list(main) != null && TestDevice.list(main).getAdapter() != null && TestDevice.list(main).getAdapter().getItemCount() == count;
    }

    private static List<String> sorted(List<String> names) {
        // Sorts a copy, leaving the list returned by TestDevice.names untouched.
        List<String> copy = new ArrayList<>(names);
        java.util.Collections.sort(copy);
        return copy;
    }
}
