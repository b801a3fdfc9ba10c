/*
 * Robolectric tests for the folder list MainActivity shows at launch: row text, sort choices and
 * whether they persist, rescans from the menu and from pull-to-refresh, opening a folder, and the
 * long-press selection mode with its delete and details dialogs. Each test seeds files per folder
 * with TestDevice.addMedia. launch then builds the activity, delivers the services it started and
 * waits for the expected number of folder rows. The host never draws, so choreographer frames are
 * paused and helpers do drawing's work: pullDown ends the spinner's view animation itself, and row
 * waits for RecyclerView animations before looking up a holder. The private fields actionMode and
 * fragmentRef are reached by reflection.
 */
package uk.hd.video.player;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.SettingsActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.DirectoryFragment;
import uk.hd.video.player.Ui.directories.DirectoryFragment.DeleteDirectoriesTask;
import uk.hd.video.player.Ui.directories.MediaListFragment;
import uk.hd.video.player.database.MediaDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder list and its selection mode. */
@RunWith(RobolectricTestRunner.class)
public class FolderListTest {

    @After
    public void tearDown() throws Exception {
        // Destroys the services created in setUp after each test, passing or failing.
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() {
        TestDevice.reset();
        // Frames wait for the clock, so endless animations do not keep idleFor busy.
        ShadowChoreographer.setPaused(true);
        TestDevice.grantStorage();
        DeviceMediaStore.install();
        TestDevice.createServices(WorkerService.class, PlayerService.class);
    }

    @Test
    public void rowsShowNamePathCountsAndSize() throws Exception {
        // addMedia returns the file's path, which the expected row uses to build the folder path.
        String first = TestDevice.addMedia("Mixed", "a.mp4", "video/mp4", new byte[2048], 60000);
        TestDevice.addMedia("Mixed", "b.mp4", "video/mp4", new byte[4096], 60000);
        TestDevice.addMedia("Mixed", "s.mp3", "audio/mpeg", new byte[1024], 60000);
        TestDevice.addMedia("Songs", "t.mp3", "audio/mpeg", new byte[500], 60000);
        MainActivity main = launch(2);

        setSort(main, R.id.action_by_name, R.id.action_ascending);
        // Row fields are joined by " | ". Mixed holds 2048 + 4096 + 1024 = 7168 bytes, shown as
        // 7.0 KB (7168 / 1024). Songs holds 500 bytes, shown as 500 B, and its path is built as a
        // sibling of Mixed's folder.
        assertEquals(Arrays.asList(
                "Mixed | " + new File(first).getParent() + " | 2 Videos, 1 Audio, 3 Total | 7.0 KB",
                "Songs | " + new File(first).getParentFile().getParent() + "/Songs | 1 Audio | 500 B"), rows(main));
    }

    @Test
    public void sortFromTheMenuIsRemembered() throws Exception {
        TestDevice.addMedia("Beta", "b.mp4", "video/mp4", new byte[100], 60000);
        TestDevice.addMedia("Alpha", "a.mp4", "video/mp4", new byte[300], 60000);
        TestDevice.addMedia("Gamma", "g.mp4", "video/mp4", new byte[200], 60000);
        MainActivity main = launch(3);

        // Name ascending is set explicitly so the first assertion does not depend on the default
        // order.
        setSort(main, R.id.action_by_name, R.id.action_ascending);
        assertEquals("[Alpha, Beta, Gamma]", names(main));
        shadowOf(main).clickMenuItem(R.id.action_by_size);
        // Sizes are Beta 100, Gamma 200 and Alpha 300 bytes, so by size keeps ascending and gives
        // Beta, Gamma, Alpha; descending then reverses that.
        assertEquals("[Beta, Gamma, Alpha]", names(main));
        shadowOf(main).clickMenuItem(R.id.action_descending);
        assertEquals("[Alpha, Gamma, Beta]", names(main));

        main.finish();
        // The new activity gets no saved state yet still shows by size descending, so the sort
        // choice must be stored outside the activity.
        MainActivity again = launch(3);
        assertEquals("[Alpha, Gamma, Beta]", names(again));
    }

    @Test
    public void refreshItemAndSwipeRescanAndTheSpinnerStops() throws Exception {
        TestDevice.addMedia("Clips", "a.mp4", "video/mp4", new byte[100], 60000);
        String old = TestDevice.addMedia("Old", "o.mp4", "video/mp4", new byte[100], 60000);
        MainActivity main = launch(2);

        // Added after launch so that only a rescan can bring in the third folder.
        TestDevice.addMedia("Later", "l.mp4", "video/mp4", new byte[100], 60000);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // The loading spinner shows as soon as refresh is clicked, before the rescan service is
        // delivered.
        assertEquals(View.VISIBLE, main.findViewById(R.id.prg_loading).getVisibility());
        TestDevice.deliverStartedServices();
        assertTrue(TestDevice.waitFor(() -> rows(main).size() == 3));
        assertEquals(View.GONE, main.findViewById(R.id.prg_loading).getVisibility());

        // After Old is removed from the store, the swipe's rescan must drop its row, taking 3 rows
        // to 2.
        DeviceMediaStore.remove(main, old);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) TestDevice.shown(main).getView().findViewById(R.id.container_swipe);
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        // Delivery repeats inside the poll, so a rescan service started at any point during the
        // wait still runs.
        assertTrue(TestDevice.waitFor(() -> {
            TestDevice.deliverStartedServices();
            return rows(main).size() == 2;
        }));
        assertFalse(names(main).contains("Old"));
        // The pull-to-refresh spinner must stop by itself once the rescan has finished.
        assertTrue(TestDevice.waitFor(() -> !swipe.isRefreshing()));
    }

    @Test
    public void tapOpensTheFolderAndAGoneFolderGivesToastAndRescan() throws Exception {
        String kept = TestDevice.addMedia("Kept", "k.mp4", "video/mp4", new byte[100], 60000);
        String gone = TestDevice.addMedia("Gone", "g.mp4", "video/mp4", new byte[100], 60000);
        MainActivity main = launch(2);
        // With name ascending, row 0 is Gone and row 1 is Kept.
        setSort(main, R.id.action_by_name, R.id.action_ascending);

        // The file, then its now-empty folder, are deleted on disk only, so the list still shows
        // Gone until a rescan.
        new File(gone).delete();
        new File(gone).getParentFile().delete();
        // Tapping a folder that no longer exists shows a toast, shows the loading spinner and
        // starts a rescan instead of opening the folder.
        row(main, 0).performClick();
        assertEquals("Directory does not exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.prg_loading).getVisibility());
        // The last started service is taken, since services started during launch may still be
        // queued ahead of the rescan.
        Intent rescan = nextStartedService(main);
        assertTrue(rescan.getBooleanExtra("reset_time_flag", false));
        assertTrue(TestDevice.shown(main) instanceof DirectoryFragment);

        row(main, 1).performClick();
        assertTrue(TestDevice.waitFor(() -> TestDevice.shown(main) instanceof MediaListFragment));
        // The folder's contents open as a MediaListFragment under this fragment tag, and the kept
        // file is untouched.
        assertEquals("directory_content_fragment", TestDevice.shown(main).getTag());
        assertTrue(new File(kept).exists());
    }

    @Test
    public void settingsFromTheFolderMenuRestartsOnRefreshRequired() throws Exception {
        TestDevice.addMedia("Clips", "a.mp4", "video/mp4", new byte[100], 60000);
        MainActivity main = launch(1);

        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // A refresh_required result makes the activity finish and relaunch itself, also when
        // Settings was opened from the folder menu.
        shadowOf(main).receiveResult(settings, MainActivity.RESULT_OK, new Intent().putExtra("refresh_required", true));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressStartsSelectionAndTapsToggle() throws Exception {
        TestDevice.addMedia("Alpha", "a.mp4", "video/mp4", new byte[100], 60000);
        TestDevice.addMedia("Beta", "b.mp4", "video/mp4", new byte[100], 60000);
        TestDevice.addMedia("Gamma", "g.mp4", "video/mp4", new byte[100], 60000);
        MainActivity main = launch(3);

        // A long press selects row 0 and opens the action mode, titled selected over total, 1/3.
        // Taps then toggle rows, and clearing the last selection closes the mode, leaving
        // actionMode null.
        row(main, 0).performLongClick();
        assertEquals("1/3", actionMode(main).getTitle().toString());
        row(main, 1).performClick();
        assertEquals("2/3", actionMode(main).getTitle().toString());
        row(main, 1).performClick();
        assertEquals("1/3", actionMode(main).getTitle().toString());
        row(main, 0).performClick();
        assertNull(actionMode(main));
    }

    @Test
    public void deleteAsksThenRemovesTheFoldersMedia() throws Exception {
        String alpha = TestDevice.addMedia("Alpha", "a.mp4", "video/mp4", new byte[100], 60000);
        String alphaSong = TestDevice.addMedia("Alpha", "a.mp3", "audio/mpeg", new byte[100], 60000);
        String beta = TestDevice.addMedia("Beta", "b.mp4", "video/mp4", new byte[100], 60000);
        String gamma = TestDevice.addMedia("Gamma", "g.mp4", "video/mp4", new byte[100], 60000);
        MainActivity main = launch(3);
        // With name ascending, rows 0 and 1 are Alpha and Beta, the two folders selected below.
        setSort(main, R.id.action_by_name, R.id.action_ascending);

        row(main, 0).performLongClick();
        row(main, 1).performClick();
        actionMode(main).getMenu().performIdentifierAction(R.id.action_delete, 0);
        TestDevice.waitFor(() -> TestDevice.dialog(main) != null && TestDevice.dialog(main).getView() != null);
        // The dialog names each selected folder quoted on its own line after the count.
        assertTrue(TestDevice.text(TestDevice.dialog(main).getView()).contains("Are you sure you want to delete 2 selected directories? i.e.\n\"Alpha\"\n\"Beta\"\n"));
        TestDevice.dialog(main).getView().findViewById(R.id.btn_ok).performClick();

        // Also waits for the removal animation to end, so names reads settled rows.
        assertTrue(TestDevice.waitFor(() -> !TestDevice.list(main).isAnimating() && names(main).equals("[Gamma]")));
        assertNull(actionMode(main));
        // Files are removed after the rows, so this waits until Beta's file is gone and the app's
        // database reports a single directory.
        assertTrue(TestDevice.waitFor(() -> !new File(beta).exists() && new MediaDao(main).getDirectories(3).size() == 1));
        assertFalse(new File(alpha).exists());
        assertFalse(new File(alphaSong).exists());
        // Alpha's folder itself is gone once both of its files are deleted.
        assertFalse(new File(alpha).getParentFile().exists());
        assertTrue(new File(gamma).exists());
        // Only Gamma's path remains in the MediaStore files table.
        assertEquals(Arrays.asList(gamma), mediaStorePaths(main));

        // The drawer's lists read the app's own rows: the deleted files are gone from them too.
        for (int list : new int[]{R.id.nav_videos, R.id.nav_media}) {
            main.onNavigationItemSelected(TestDevice.navItem(main, list));
            assertTrue(TestDevice.waitFor(() -> TestDevice.shown(main) instanceof MediaListFragment && TestDevice.list(main) != null && TestDevice.list(main).getAdapter() != null));
            assertEquals(Arrays.asList("g.mp4"), TestDevice.names(TestDevice.list(main)));
        }
    }

    @Test
    public void deleteStillRunsWhenTheFolderListIsCollectedFirst() throws Exception {
        String alpha = TestDevice.addMedia("Alpha", "a.mp4", "video/mp4", new byte[100], 60000);
        TestDevice.addMedia("Beta", "b.mp4", "video/mp4", new byte[100], 60000);
        MainActivity main = launch(2);

        // The task that a confirmed delete starts, run after the user left and the list was collected.
        Constructor<DeleteDirectoriesTask> make = DeleteDirectoriesTask.class.getDeclaredConstructor(DirectoryFragment.class);
        make.setAccessible(true);
        DeleteDirectoriesTask task = make.newInstance((DirectoryFragment) TestDevice.shown(main));
        // Clearing the fragmentRef weak reference makes the task see its fragment as collected
        // before it runs; it must still delete Alpha's files and database rows.
        Field list = DeleteDirectoriesTask.class.getDeclaredField("fragmentRef");
        list.setAccessible(true);
        ((WeakReference<?>) list.get(task)).clear();
        // The task takes a list of folder paths; here it gets Alpha's folder only.
        task.execute(Arrays.asList(new File(alpha).getParent()));
        assertTrue(TestDevice.waitFor(() -> !new File(alpha).exists() && new MediaDao(main).getDirectories(3).size() == 1));
    }

    @Test
    public void detailsShowOneOrSeveralFolders() throws Exception {
        String alpha = TestDevice.addMedia("Alpha", "a.mp4", "video/mp4", new byte[1024], 60000);
        TestDevice.addMedia("Alpha", "a.mp3", "audio/mpeg", new byte[512], 60000);
        TestDevice.addMedia("Beta", "b.mp4", "video/mp4", new byte[1024], 60000);
        MainActivity main = launch(2);
        setSort(main, R.id.action_by_name, R.id.action_ascending);

        // One selected folder: Alpha holds 1024 + 512 = 1536 bytes, shown as 1.5 KB.
        row(main, 0).performLongClick();
        actionMode(main).getMenu().performIdentifierAction(R.id.action_details, 0);
        TestDevice.waitFor(() -> TestDevice.dialog(main) != null && TestDevice.dialog(main).getView() != null);
        String one = TestDevice.text(TestDevice.dialog(main).getView());
        assertTrue(one, one.contains("Name:  | Alpha | Path:  | " + new File(alpha).getParent() + " | Modified: "));
        assertTrue(one, one.contains(" | Size:  | 1.5 KB"));
        // The first dialog is closed and awaited so that the next lookup finds the new dialog.
        TestDevice.dialog(main).getView().findViewById(R.id.btn_ok).performClick();
        TestDevice.waitFor(() -> TestDevice.dialog(main) == null);

        // Tapping Beta adds it to the selection, so details show a count of 2 and a total of 1536
        // + 1024 = 2560 bytes, 2.5 KB.
        row(main, 1).performClick();
        actionMode(main).getMenu().performIdentifierAction(R.id.action_details, 0);
        TestDevice.waitFor(() -> TestDevice.dialog(main) != null && TestDevice.dialog(main).getView() != null);
        String several = TestDevice.text(TestDevice.dialog(main).getView());
        assertTrue(several, several.contains("Selected:  | 2 | Total Size:  | 2.5 KB"));
    }

    @Test
    public void detailsStayOpenWithTheirRowsWhenTheScreenTurns() throws Exception {
        TestDevice.addMedia("Alpha", "a.mp4", "video/mp4", new byte[1024], 60000);
        // Built through a controller so its lifecycle can be driven step by step below.
        ActivityController<MainActivity> controller = TestDevice.launch();
        row(controller.get(), 0).performLongClick();
        actionMode(controller.get()).getMenu().performIdentifierAction(R.id.action_details, 0);
        TestDevice.waitFor(() -> TestDevice.dialog(controller.get()) != null && TestDevice.dialog(controller.get()).getView() != null);
        String shown = TestDevice.text(TestDevice.dialog(controller.get()).getView());

        // Turned as the system does it: the screen is destroyed and made anew from its saved state.
        Bundle state = new Bundle();
        // pause, stop, saveInstanceState and destroy follow the system's order for a configuration
        // change, and the new activity is set up from the same bundle.
        controller.pause().stop().saveInstanceState(state).destroy();
        MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        TestDevice.waitFor(() -> TestDevice.dialog(turned) != null && TestDevice.dialog(turned).getView() != null);
        // The restored dialog must show exactly the text shown before the turn.
        assertEquals(shown, TestDevice.text(TestDevice.dialog(turned).getView()));
    }

    /** Launches MainActivity and waits until its first scan shows the given number of folders. */
    private static MainActivity launch(int folders) {
        // setup takes the activity through create, start, resume and visible; the scan it starts
        // as a service runs only once delivered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.deliverStartedServices();
        assertTrue(TestDevice.waitFor(() -> TestDevice.shown(main) instanceof DirectoryFragment && TestDevice.list(main) != null && TestDevice.rows(TestDevice.list(main)).size() == folders));
        return main;
    }

    private static void setSort(MainActivity main, int by, int order) {
        // Clicks the sort key, then the order, each as an options-menu item.
        shadowOf(main).clickMenuItem(by);
        shadowOf(main).clickMenuItem(order);
    }

    private static List<String> rows(MainActivity main) {
        return TestDevice.rows(TestDevice.list(main));
    }

    private static String names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (String row : rows(main)) {
            // Keeps the text before the first " | ", e.g. "Mixed | …" gives Mixed; a row with no
            // separator throws, since indexOf returns -1.
            names.add(row.substring(0, row.indexOf(" | ")));
        }
        // Returned as List.toString, e.g. "[Alpha, Beta, Gamma]", which the tests compare as a
        // string.
        return names.toString();
    }

    /** The row at the given adapter position, once the list's change animations have ended. */
    private static View row(MainActivity main, int position) {
        assertTrue(TestDevice.waitFor(() -> !TestDevice.list(main).isAnimating()));
        TestDevice.rows(TestDevice.list(main));
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would throw here.
        return TestDevice.list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static ActionMode actionMode(MainActivity main) throws Exception {
        // actionMode is a private DirectoryFragment field; the tests expect it to be null once no
        // row is selected.
        java.lang.reflect.Field field = DirectoryFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(TestDevice.shown(main));
    }

    private static Intent nextStartedService(MainActivity main) {
        Intent intent;
        Intent last = null;
        // Drains the whole queue of started services and keeps only the last; the queue is left
        // empty, and null comes back when nothing was started.
        while ((intent = shadowOf(main.getApplication()).getNextStartedService()) != null) {
            last = intent;
        }
        return last;
    }

    private static List<String> mediaStorePaths(MainActivity main) {
        List<String> paths = new ArrayList<>();
        // Reads the DATA column of every row in the external files table, unfiltered;
        // try-with-resources closes the cursor.
        try (Cursor c = main.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }

    /** Drags the list's pull-to-refresh down as a finger would and lets it go. */
    private static void pullDown(SwipeRefreshLayout swipe) {
        View root = swipe.getRootView();
        // Measures and lays out the whole tree at 1080 by 1920 so the swipe layout has a size
        // before the touch events arrive.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        // Down at y 100, then 20 moves every 50 px from 150 to 1100, timed at t + y / 10 ms (y 150
        // at t+15, y 1100 at t+110), then up at t+120.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int y = 150; y <= 1100; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, 1100, 0));
        // The spinner settles with a view animation whose end (View.onAnimationEnd) comes from
        // drawing, which the host never does: end it as the drawing would, once it has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // Only ImageView children get the forced end call.
            if (swipe.getChildAt(i) instanceof android.widget.ImageView) {
                try {
                    java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(swipe.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    // A reflection failure fails the test instead of leaving the spinner running.
                    throw new AssertionError(e);
                }
            }
        }
    }
}

