/*
 * Robolectric tests that drive the app's launch: the splash delay, the storage permission request
 * through Dexter's activity and its rationale dialog, the write-settings warning, the first media
 * scan with its grouping by folder, the periodic rescan, and the worker's thread shutdown. Every
 * test runs after setUp, which resets the test device, pauses frame callbacks, clears Dexter's
 * static instance and creates WorkerService and PlayerService; tearDown destroys those services
 * again. The private helpers read results back through MediaDao and through the views of the
 * dialog that MainActivity shows.
 */
package uk.hd.video.player;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.SplashActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.DirectoryFragment;
import uk.hd.video.player.Ui.directories.InfoFragment;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.model.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, storage permission through Dexter, first scan and rescans. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLaunchTest {

    /**
     * Pairs with createServices in setUp, so services built for one test are destroyed before the
     * next one starts.
     */
    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() throws Exception {
        // Runs first, so the Dexter reset and service creation below start from the reset device.
        TestDevice.reset();
        // Frames wait for the clock, so the pulsing icon of an InfoFragment does not keep idleFor busy.
        ShadowChoreographer.setPaused(true);
        // Dexter keeps its instance (and any unfinished request) in a static field between tests.
        java.lang.reflect.Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Created before any test builds an activity.
        TestDevice.createServices(WorkerService.class, PlayerService.class);
    }

    @Test
    public void splashShowsVersionThenOpensMainAndCloses() {
        TestDevice.grantStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version: 1.1.1", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        // After 499 ms of looper time the splash must still be open, and the extra 1 ms that
        // reaches 500 ms is what lets it move on, so the delay is pinned to exactly 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        TestDevice.follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rationaleContinueAndGrantThenWriteSettingsDialogOpensSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Rationale is set for both storage permissions, so Dexter shows its explanation before
        // asking the system.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The app may not write system settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DexterActivity dexter = dexterAsks(main);

        clickDialogButton(main, R.id.btn_ok);
        // The OK button on the rationale is what makes Dexter issue the real permission request.
        assertNotNull("Dexter asks the system", shadowOf(dexter).getLastRequestedPermission());
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        // Storage is granted on the device before the callback, so any permission check made after
        // the result agrees with it.
        TestDevice.grantStorage();
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // permission Dexter asked for comes back granted.
        int[] granted = new int[asked.length];
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, asked, granted);
        // With storage granted but write-settings errored, the next dialog is the write-settings
        // warning, not the rationale.
        assertTrue(TestDevice.waitFor(() -> TestDevice.dialog(main) != null && TestDevice.dialog(main).getView() != null));

        assertTrue(dexter.isFinishing());
        assertEquals(main.getString(R.string.heading_permission_warning), dialogTitle(main));
        // OK on the warning must open the system page for this package's write-settings
        // permission, addressed as "package:" plus the package name.
        clickDialogButton(main, R.id.btn_ok);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void rationaleCancelShowsPermissionErrorWhoseButtonAsksAgain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DexterActivity dexter = dexterAsks(main);
        // The first dialog is the rationale, titled with heading_permission_allow.
        assertEquals(main.getString(R.string.heading_permission_allow), dialogTitle(main));

        // Cancel on the rationale ends the request as denied, so Dexter's activity finishes and
        // the main screen shows the permission error page.
        clickDialogButton(main, R.id.btn_cancel);
        assertTrue(TestDevice.waitFor(() -> TestDevice.shown(main) instanceof InfoFragment && TestDevice.shown(main).getView() != null));
        assertTrue(dexter.isFinishing());
        View page = TestDevice.shown(main).getView();
        assertEquals(main.getString(R.string.heading_permission_error), ((TextView) page.findViewById(R.id.tv_info_short)).getText().toString());
        // The loading spinner is hidden, since no scan runs without storage.
        assertEquals(View.GONE, main.findViewById(R.id.prg_loading).getVisibility());

        // The error page's button starts Dexter's activity again, so the user can be asked a
        // second time.
        page.findViewById(R.id.btn_ask_permission).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void withStorageTheWriteSettingsDialogShowsOnlyWhenTheAppCannotWriteSettings() {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.grantStorage();
        MainActivity allowed = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is always true; the call only lets queued work run before the checks that
        // nothing appeared.
        TestDevice.waitFor(() -> true);
        assertEquals(null, TestDevice.dialog(allowed));
        assertEquals(null, shadowOf(allowed).getNextStartedActivity());

        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestDevice.waitFor(() -> TestDevice.dialog(denied) != null && TestDevice.dialog(denied).getView() != null));
        assertEquals(denied.getString(R.string.heading_permission_warning), dialogTitle(denied));
        // The warning offers no cancel button, so the only way out is the settings page.
        assertEquals(View.GONE, TestDevice.dialog(denied).getView().findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void firstScanGroupsByFolderAndTheMinuteRescanPicksUpChanges() throws Exception {
        TestDevice.grantStorage();
        DeviceMediaStore.install();
        TestDevice.addMedia("Clips", "a.mp4", "video/mp4", new byte[100], 60000);
        TestDevice.addMedia("Clips", "b.mp4", "video/mp4", new byte[200], 60000);
        String gone = TestDevice.addMedia("Trips", "c.mp4", "video/mp4", new byte[300], 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan runs in a started service, so the test delivers the started services for the
        // scan to run.
        TestDevice.deliverStartedServices();
        assertTrue(TestDevice.waitFor(() -> TestDevice.shown(main) instanceof DirectoryFragment && TestDevice.rows(TestDevice.list(main)).size() == 2));
        assertEquals("[Clips=2, Trips=1]", folders(main));

        TestDevice.addMedia("Songs", "d.mp4", "video/mp4", new byte[400], 60000);
        DeviceMediaStore.remove(main, gone);
        // 61 seconds rather than 60, so the minute mark is passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(TestDevice.waitFor(() -> folders(main).equals("[Clips=2, Songs=1]")));
    }

    @Test
    public void aMovedFileIsListedInItsNewFolder() throws Exception {
        TestDevice.grantStorage();
        DeviceMediaStore.install();
        TestDevice.addMedia("Clips", "a.mp4", "video/mp4", new byte[100], 60000);
        String moved = TestDevice.addMedia("Clips", "b.mp4", "video/mp4", new byte[200], 60000);
        // After launch the first scan has filled the database, which the Clips=2 check below
        // relies on.
        MainActivity main = TestDevice.launch().get();
        assertEquals("[Clips=2]", folders(main));

        // A file manager moves b.mp4 to Trips: the host keeps its media id and updates its path.
        File to = new File(new File(moved).getParentFile().getParent(), "Trips/b.mp4");
        // Both steps must succeed: Trips does not exist yet, so mkdirs creates it, and the file
        // then moves into it.
        assertTrue(to.getParentFile().mkdirs() && new File(moved).renameTo(to));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, to.getPath());
        // The MediaStore row is found by its old path, and only its DATA column changes, so its id
        // stays the same.
        try (Cursor c = main.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{moved}, null)) {
            assertTrue(c.moveToFirst());
            main.getContentResolver().update(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0)), values, null, null);
        }
        // Starts a scan at once instead of waiting for the minute rescan.
        main.startWorkerService(true);
        TestDevice.deliverStartedServices();
        // The same media id now counted under Trips shows that the scan follows the new path, not
        // the id's old folder.
        assertTrue(TestDevice.waitFor(() -> folders(main).equals("[Clips=1, Trips=1]")));
    }

    @Test
    public void aDestroyedWorkerEndsItsThreads() throws Exception {
        // Threads alive before the service is created are left out, so only the worker's own
        // threads are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<WorkerService> worker = Robolectric.buildService(WorkerService.class).create();
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeAll(before);
        // Creating the worker must add exactly two threads.
        assertEquals(2, threads.size());
        worker.destroy();
        for (Thread thread : threads) {
            // Each thread gets up to 5 s to end after destroy; one still alive fails the test with
            // its name.
            thread.join(5000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    /**
     * Builds one "title=count" entry per folder from MediaDao, where count is the folder's videos
     * plus audio, then sorts the entries so the string does not depend on query order: two Clips
     * files and one Trips file give "[Clips=2, Trips=1]". A null list from the DAO gives "[]".
     */
    private static String folders(MainActivity main) {
        List<String> names = new ArrayList<>();
        List<Track> tracks = new MediaDao(main).getDirectories(3);
        for (Track track : tracks == null ? new ArrayList<Track>() : tracks) {
            names.add(track.getTitle() + "=" + (track.getVideoCount() + track.getAudioCount()));
        }
        java.util.Collections.sort(names);
        return names.toString();
    }

    /** The DexterActivity that MainActivity's permission check started, built and shown. */
    private static DexterActivity dexterAsks(MainActivity main) {
        // Robolectric records the started activity without launching it, so the test builds
        // DexterActivity itself from the same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("Dexter starts its activity", intent);
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        // The rationale dialog is shown on MainActivity, not on Dexter's activity.
        assertTrue("the rationale shows", TestDevice.waitFor(() -> TestDevice.dialog(main) != null && TestDevice.dialog(main).getView() != null));
        return dexter;
    }

    private static String dialogTitle(MainActivity main) {
        // Needs a dialog with a view already shown; the callers wait for one first.
        return ((TextView) TestDevice.dialog(main).getView().findViewById(R.id.tv_title)).getText().toString();
    }

    private static void clickDialogButton(MainActivity main, int id) {
        // Clicks a button by id in MainActivity's current dialog, such as btn_ok or btn_cancel.
        TestDevice.dialog(main).getView().findViewById(id).performClick();
    }}
