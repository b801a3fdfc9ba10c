/*
 * Robolectric tests for the list of one folder's media in MainActivity: sorting from the menu, the
 * grid toggle that is remembered, search, tap to play and the last-played state, a missing file,
 * the selection action mode with play, share, delete and details, and the list's background tasks.
 * setUp grants storage, creates the services, installs the media store and adds three files to
 * Clips: beach.mp4 (3000 bytes, 60 s), Alps.mp4 (1000 bytes, 120 s) and cello.mp3 (2000 bytes, 90
 * s). Each test then calls launch and openFolder before acting on rows, and the helpers reach
 * private fragment state through reflection.
 */
package uk.hd.video.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.PlayerActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.MediaListFragment;
import uk.hd.video.player.adapter.MediaAdapter;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.model.Chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rows are addressed by position, so most tests call sortByName first to fix the order Alps.mp4,
 * beach.mp4, cello.mp3.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListTest {

    /**
     * Kept so tests can drive the activity's lifecycle, as the tap-and-return test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Paths returned by addMedia, used to check files on disk and to find MediaStore rows.
     */
    private String bigVideo;
    private String smallVideo;
    private String song;

    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.grantStorage();
        TestDevice.createServices(WorkerService.class, PlayerService.class);
        DeviceMediaStore.install();
        // Sizes give the by-size order Alps (1000), cello (2000), beach (3000).
        bigVideo = TestDevice.addMedia("Clips", "beach.mp4", "video/mp4", new byte[3000], 60000);
        smallVideo = TestDevice.addMedia("Clips", "Alps.mp4", "video/mp4", new byte[1000], 120000);
        song = TestDevice.addMedia("Clips", "cello.mp3", "audio/mpeg", new byte[2000], 90000);
    }

    /** Lists by name, ascending: Alps.mp4, beach.mp4, cello.mp3. */
    private static void sortByName() {
        // Written before launch, so the list reads the order when it opens.
        uk.hd.video.player.preferences.DefaultPreferences settings = new uk.hd.video.player.preferences.DefaultPreferences(RuntimeEnvironment.getApplication());
        settings.setSortBy(1);
        settings.setSortOrder(1);
    }

    // A folder's media, sorted from the menu, list and grid toggled and remembered.
    @Test
    public void folderMediaListSortsAndTogglesGridRemembered() {
        // Added-at times make Alps newest and beach oldest, so date descending gives Alps, cello,
        // beach.
        addedAt(bigVideo, 1000);
        addedAt(song, 2000);
        addedAt(smallVideo, 3000);
        launch();
        openFolder();
        assertEquals("Clips", TestDevice.toolbar(main).getTitle().toString());
        // By date added, descending, until the menu says otherwise.
        assertEquals(Arrays.asList("Alps.mp4", "cello.mp3", "beach.mp4"), TestDevice.names(TestDevice.list(main)));

        // Sorting by name keeps the descending direction: cello, beach, Alps.
        TestDevice.menu(main).performIdentifierAction(R.id.action_by_name, 0);
        assertEquals(Arrays.asList("cello.mp3", "beach.mp4", "Alps.mp4"), TestDevice.names(TestDevice.list(main)));
        TestDevice.menu(main).performIdentifierAction(R.id.action_ascending, 0);
        assertEquals(Arrays.asList("Alps.mp4", "beach.mp4", "cello.mp3"), TestDevice.names(TestDevice.list(main)));
        // By size, still ascending: Alps 1000, cello 2000, beach 3000, so the first row ends with
        // "1000 B".
        TestDevice.menu(main).performIdentifierAction(R.id.action_by_size, 0);
        assertEquals(Arrays.asList("Alps.mp4", "cello.mp3", "beach.mp4"), TestDevice.names(TestDevice.list(main)));
        assertTrue(row(0), row(0).endsWith("1000 B"));
        // Date added, ascending: beach (1000), cello (2000), Alps (3000).
        TestDevice.menu(main).performIdentifierAction(R.id.action_by_date_added, 0);
        assertEquals(Arrays.asList("beach.mp4", "cello.mp3", "Alps.mp4"), TestDevice.names(TestDevice.list(main)));

        TestDevice.menu(main).performIdentifierAction(R.id.action_list_grid, 0);
        assertTrue(TestDevice.list(main).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, TestDevice.list(main).getAdapter().getItemCount());

        // A new list from the drawer keeps grid view and the order.
        main.onNavigationItemSelected(TestDevice.navItem(main, R.id.nav_media));
        // A fresh list from the drawer must come up in grid view with the last order, so both
        // settings persist beyond the fragment.
        assertTrue(TestDevice.waitFor(() -> mediaShown() && TestDevice.list(main).getAdapter() != null));
        assertTrue(TestDevice.list(main).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("beach.mp4", "cello.mp3", "Alps.mp4"), TestDevice.names(TestDevice.list(main)));
        // Toggling again returns the list to its non-grid layout.
        TestDevice.menu(main).performIdentifierAction(R.id.action_list_grid, 0);
        assertFalse(TestDevice.list(main).getLayoutManager() instanceof GridLayoutManager);
    }

    /** Sets when the host's MediaStore says the file was added, in seconds. */
    private static void addedAt(String path, long seconds) {
        // The path may be a video or an audio file, so both tables are searched; a path found in
        // neither changes nothing.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (android.net.Uri table : new android.net.Uri[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
            try (Cursor c = resolver.query(table, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                if (c != null && c.moveToFirst()) {
                    android.content.ContentValues values = new android.content.ContentValues();
                    values.put(MediaStore.MediaColumns.DATE_ADDED, seconds);
                    // Exactly one row must change, so a duplicate or missing id fails the test.
                    assertEquals(1, resolver.update(android.content.ContentUris.withAppendedId(table, c.getLong(0)), values, null, null));
                }
            }
        }
    }

    // Search filters by title and shows the no-results view.
    @Test
    public void searchFiltersByTitleAndShowsNoResults() {
        sortByName();
        launch();
        openFolder();
        SearchView search = TestDevice.openSearch(main);
        // "MP4" matches Alps.mp4 and beach.mp4 but not cello.mp3, so title matching ignores case.
        search.setQuery("MP4", false);
        assertTrue(TestDevice.waitFor(() -> TestDevice.list(main).getAdapter().getItemCount() == 2));
        assertEquals(Arrays.asList("Alps.mp4", "beach.mp4"), TestDevice.names(TestDevice.list(main)));

        search.setQuery("zebra", false);
        assertTrue(TestDevice.waitFor(() -> TestDevice.list(main).getAdapter().getItemCount() == 0));
        // With no match the list is hidden as INVISIBLE and the no-results view shows.
        View noResults = TestDevice.shown(main).getView().findViewById(R.id.lyt_no_results_found);
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(View.INVISIBLE, TestDevice.list(main).getVisibility());

        // An empty query brings back all three items and hides the no-results view as GONE.
        search.setQuery("", false);
        assertTrue(TestDevice.waitFor(() -> TestDevice.list(main).getAdapter().getItemCount() == 3));
        assertEquals(View.GONE, noResults.getVisibility());
        assertEquals(View.VISIBLE, TestDevice.list(main).getVisibility());
    }

    // A tap plays the item; on return the played item shows its last-played status.
    @Test
    public void tapPlaysItemAndReturnShowsLastPlayed() {
        sortByName();
        launch();
        openFolder();
        // By name, row 1 is beach.mp4, so the player gets media_index 1.
        clickRow(1);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("media_index", -1));

        // What the player leaves behind: the item's state, and the played index in its result.
        Chapter state = new Chapter(bigVideo, 15000, 1f, 1f);
        // A saved position of 15000 ms in the 60000 ms beach.mp4 is what the progress bar below
        // turns into 25.
        new MediaDao(main).saveState(state);
        // Stopping before the result and restarting after it mirrors leaving for the player and
        // coming back.
        controller.pause().stop();
        Intent result = new Intent();
        // The result names index 1 as played, so only that row's state is refreshed.
        result.putIntegerArrayListExtra("played_indexes", new ArrayList<>(Arrays.asList(1)));
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        controller.restart().resume();
        TestDevice.waitFor(() -> true);
        // Only the played row shows its last-played text.
        assertTrue(row(1), row(1).contains("Last Played: "));
        assertFalse(row(0), row(0).contains("Last Played: "));
        View bar = TestDevice.list(main).getChildAt(1).findViewById(R.id.prg_loading);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 15000 / 60000 = 0.25, shown as 25 on the row's progress bar.
        assertEquals(25, ((android.widget.ProgressBar) bar).getProgress());
    }

    // A missing file gives the toast and a rescan instead of the player.
    @Test
    public void tapOnMissingFileToastsAndRescans() {
        sortByName();
        launch();
        openFolder();
        // cello.mp3 is row 2 by name; its file is removed while its row stays in the list.
        assertTrue(new File(song).delete());
        clickRow(2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Media file does not exists.", ShadowToast.getTextOfLatestToast());
        // Instead of the player, a WorkerService start is recorded with reset_time_flag true.
        Intent rescan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WorkerService.class.getName(), rescan.getComponent().getClassName());
        assertTrue(rescan.getBooleanExtra("reset_time_flag", false));
    }

    // Select all / deselect all from the action mode.
    @Test
    public void selectAllThenDeselectAll() {
        sortByName();
        launch();
        openFolder();
        // A long click opens the action mode with one of three selected, titled "1/3".
        longClickRow(0);
        MediaListFragment fragment = (MediaListFragment) TestDevice.shown(main);
        android.view.ActionMode mode = actionMode(fragment);
        assertEquals("1/3", mode.getTitle().toString());
        // The same item selects all, then relabels itself to deselect all.
        mode.getMenu().performIdentifierAction(R.id.action_select_deselect, 0);
        assertEquals("3/3", mode.getTitle().toString());
        assertEquals(main.getString(R.string.action_deselect_all), mode.getMenu().findItem(R.id.action_select_deselect).getTitle().toString());
        // Play is hidden with three selected; the next test shows it visible with one.
        assertFalse(mode.getMenu().findItem(R.id.action_play).isVisible());

        // Deselecting all ends the action mode, so the field reads null.
        mode.getMenu().performIdentifierAction(R.id.action_select_deselect, 0);
        assertNull(actionMode(fragment));
        // With the mode gone a tap plays again.
        clickRow(0);
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    // Play and Share act on the one selected item.
    @Test
    @Config(shadows = HostMediaScanner.class)
    public void playAndShareTheSelectedItem() {
        sortByName();
        launch();
        openFolder();
        // Row 1 by name is beach.mp4.
        longClickRow(1);
        MediaListFragment fragment = (MediaListFragment) TestDevice.shown(main);
        android.view.ActionMode mode = actionMode(fragment);
        assertTrue(mode.getMenu().findItem(R.id.action_play).isVisible());
        mode.getMenu().performIdentifierAction(R.id.action_play, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("media_index", -1));
        // Playing from the action mode also closes it.
        assertNull(actionMode(fragment));

        longClickRow(1);
        mode = actionMode(fragment);
        mode.getMenu().performIdentifierAction(R.id.action_share, 0);
        // Sharing first scans the file; the shadow recorded the path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(bigVideo));
        // The chooser starts only after the scan callback, hence the wait.
        assertTrue(TestDevice.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals("beach.mp4", share.getStringExtra(Intent.EXTRA_SUBJECT));
        android.net.Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream uri must resolve, through MediaStore, to beach.mp4's path.
        assertEquals(bigVideo, pathOf(stream));
    }

    // Delete asks, then removes the files, their MediaStore rows and database rows, and reloads.
    @Test
    public void deleteAsksThenRemovesFilesRowsAndReloads() {
        sortByName();
        launch();
        openFolder();
        // A long click on Alps.mp4 then a click on cello.mp3 adds the second to the selection,
        // giving "2/3".
        longClickRow(0);
        clickRow(2);
        MediaListFragment fragment = (MediaListFragment) TestDevice.shown(main);
        android.view.ActionMode mode = actionMode(fragment);
        assertEquals("2/3", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        View dialog = dialogView();
        String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
        assertTrue(message, message.contains("delete 2 selected media items") && message.contains("\"cello.mp3\"") && message.contains("\"Alps.mp4\""));
        // Asking does not delete; the file stays until OK.
        assertTrue(new File(song).exists());

        dialog.findViewById(R.id.btn_ok).performClick();
        assertNull(actionMode(fragment));
        // After OK only beach.mp4 is left, so the list reloads to one item.
        assertTrue(TestDevice.waitFor(() -> TestDevice.list(main).getAdapter().getItemCount() == 1));
        assertEquals(Arrays.asList("beach.mp4"), TestDevice.names(TestDevice.list(main)));
        assertFalse(new File(song).exists());
        assertFalse(new File(smallVideo).exists());
        assertTrue(new File(bigVideo).exists());
        // One video row (beach) stays in MediaStore and the only audio row (cello) is gone.
        assertEquals(1, storeRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(0, storeRows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertEquals(1, new MediaDao(main).getAllMedia().size());
    }

    // A delete, and a load, still do their work when the list is collected before they run.
    @Test
    public void tasksStillRunWhenTheListIsCollectedFirst() throws Exception {
        // No sortByName here; the song is found by path, so order does not matter.
        launch();
        openFolder();
        long id = ((MediaAdapter) TestDevice.list(main).getAdapter()).findItem(song).getId();
        List<Runnable> queued = new ArrayList<>();
        // The tasks' runnables are collected instead of run, so the fragment references can be
        // cleared before any work starts.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        // The parameters are passed as the task's varargs array.
        AsyncTask load = task("LoadTask").execute((Object[]) new Integer[]{1, -1});
        AsyncTask delete = task("DeleteTask").execute((Object[]) new List[]{Arrays.asList(id)});
        // Put back at once, so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (AsyncTask started : new AsyncTask[]{load, delete}) {
            // Each task holds the fragment in a WeakReference named fragment; clearing it acts as
            // if the list had been collected.
            Field list = started.getClass().getDeclaredField("fragment");
            list.setAccessible(true);
            ((WeakReference<?>) list.get(started)).clear();
        }
        // Each queued task runs on its own plain thread.
        queued.forEach(run -> new Thread(run).start());
        // The load still returns two items.
        assertEquals(2, ((List<?>) load.get()).size());
        delete.get();
        // get() returns when the background work is done, but the task reaches FINISHED only after
        // its finishing step on the main looper.
        assertTrue(TestDevice.waitFor(() -> delete.getStatus() == AsyncTask.Status.FINISHED));
        assertFalse(new File(song).exists());
        // Deleting cello.mp3 leaves two media rows in the database.
        assertEquals(2, new MediaDao(main).getAllMedia().size());
    }

    // Details for one item, then for several.
    @Test
    public void detailsForOneOrSeveral() {
        sortByName();
        launch();
        openFolder();
        // Row 1 by name is beach.mp4; its details show name, path, MIME type and folder.
        longClickRow(1);
        MediaListFragment fragment = (MediaListFragment) TestDevice.shown(main);
        android.view.ActionMode mode = actionMode(fragment);
        mode.getMenu().performIdentifierAction(R.id.action_details, 0);
        String one = TestDevice.text(dialogView());
        assertTrue(one, one.contains("beach.mp4") && one.contains(bigVideo) && one.contains("video/mp4") && one.contains("Clips"));
        // Dismissed first, so the next dialogView finds the new dialog.
        dismissDialog();

        // A click while the mode is open adds Alps.mp4 to the selection instead of playing it.
        clickRow(0);
        assertEquals("2/3", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.action_details, 0);
        String several = TestDevice.text(dialogView());
        // Several items show a count and a total size instead of one item's fields.
        assertTrue(several, several.contains("Selected: ") && several.contains("2"));
        assertTrue(several, several.contains("Total Size: "));
    }

    // ---- helpers

    private void launch() {
        // Keeps the controller for lifecycle steps and its activity for view lookups.
        controller = TestDevice.launch();
        main = controller.get();
    }

    private void openFolder() {
        // The returned rows are discarded; each row helper makes this call before it reads a child
        // view.
        TestDevice.rows(TestDevice.list(main));
        // Row 0 of the directory list is Clips, the only folder in setUp.
        TestDevice.list(main).getChildAt(0).performClick();
        // Waits until the media list has replaced the directories and holds items.
        assertTrue(TestDevice.waitFor(() -> mediaShown() && TestDevice.list(main).getAdapter() != null && TestDevice.list(main).getAdapter().getItemCount() > 0));
    }

    private boolean mediaShown() {
        return TestDevice.shown(main) instanceof MediaListFragment && TestDevice.list(main) != null;
    }

    private String row(int i) {
        // Text of row i, as TestDevice.rows reads it.
        return TestDevice.rows(TestDevice.list(main)).get(i);
    }

    private void clickRow(int i) {
        TestDevice.rows(TestDevice.list(main));
        TestDevice.list(main).getChildAt(i).performClick();
        // The condition is always true; the call only lets the click's queued work run.
        TestDevice.waitFor(() -> true);
    }

    private void longClickRow(int i) {
        TestDevice.rows(TestDevice.list(main));
        TestDevice.list(main).getChildAt(i).performLongClick();
        TestDevice.waitFor(() -> true);
    }

    /** The shown list's task of this name, as the list makes it. */
    private AsyncTask task(String name) throws Exception {
        // Finds the nested class by its binary name "MediaListFragment$" plus the name, and calls
        // its constructor that takes the fragment, passing the fragment now shown.
        Constructor<?> make = Class.forName(MediaListFragment.class.getName() + "$" + name).getDeclaredConstructor(MediaListFragment.class);
        make.setAccessible(true);
        return (AsyncTask) make.newInstance(TestDevice.shown(main));
    }

    private static android.view.ActionMode actionMode(MediaListFragment fragment) {
        try {
            // Reads the fragment's private actionMode; it is null when no mode is open.
            java.lang.reflect.Field f = MediaListFragment.class.getDeclaredField("actionMode");
            f.setAccessible(true);
            return (android.view.ActionMode) f.get(fragment);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so the test fails without callers
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    private View dialogView() {
        // Waits for MainActivity's current dialog to have a view, then returns that view.
        assertTrue(TestDevice.waitFor(() -> TestDevice.dialog(main) != null && TestDevice.dialog(main).getView() != null));
        return TestDevice.dialog(main).getView();
    }

    private void dismissDialog() {
        TestDevice.dialog(main).dismiss();
        // Waits until MainActivity shows no dialog.
        TestDevice.waitFor(() -> TestDevice.dialog(main) == null);
    }

    private static int storeRows(android.net.Uri table) {
        Application app = RuntimeEnvironment.getApplication();
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            // A null cursor counts as no rows.
            return c == null ? 0 : c.getCount();
        }
    }

    /** The host's media scanner: records the request as Robolectric's shadow does, then answers with the file's content uri. */
    @Implements(android.media.MediaScannerConnection.class)
    public static class HostMediaScanner extends ShadowMediaScannerConnection {
        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                                       android.media.MediaScannerConnection.OnScanCompletedListener callback) {
            // The base shadow records the paths first, so getSavedPaths still sees them.
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
            for (String path : paths) {
                android.net.Uri uri = null;
                for (android.net.Uri table : new android.net.Uri[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}) {
                    try (Cursor c = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                            MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                        // The first table with a row for the path wins, video before audio; a path
                        // in neither table is reported with a null uri.
                        if (uri == null && c != null && c.moveToFirst()) {
                            uri = android.content.ContentUris.withAppendedId(table, c.getLong(0));
                        }
                    }
                }
                // A scan may be requested without a listener; then nothing is called back.
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }

    private static String pathOf(android.net.Uri uri) {
        // Reads the DATA path of the row the uri points to, or null when no row matches.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
