/*
 * Checks the first launch: the main screen's heading while the library is scanned, and the worker
 * service's scan when no screen is bound. setUp resets the device, pauses the Choreographer,
 * installs DeviceMediaStore so MediaStore answers as a device does, grants storage and creates the
 * services. No media is added, so the library is empty. shownHeading returns the short info text
 * when the shown fragment is an InfoFragment with a view, and null otherwise.
 */
package uk.hd.video.player;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.InfoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() {
        TestDevice.reset();
        ShadowChoreographer.setPaused(true);
        DeviceMediaStore.install();
        TestDevice.grantStorage();
        TestDevice.createServices(WorkerService.class, PlayerService.class);
    }

    @Test
    public void emptyDeviceShowsPleaseWaitThenNoData() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The please-wait heading and spinner show before any service start is delivered.
        assertEquals(main.getString(R.string.heading_please_wait), shownHeading(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.prg_loading).getVisibility());

        TestDevice.deliverStartedServices();
        assertTrue(TestDevice.waitFor(() -> main.getString(R.string.heading_data_not_found).equals(shownHeading(main))));
        assertEquals(View.GONE, main.findViewById(R.id.prg_loading).getVisibility());
    }

    @Test
    public void withNoScreenBoundTheScanOfAnEmptyLibraryEndsItsLoadingNotificationAndLetsTheMainThreadRest() throws Exception {
        // Starts the worker alone, with the reset_time_flag extra, as start id 1.
        WorkerService worker = Robolectric.buildService(WorkerService.class, new Intent().putExtra("reset_time_flag", true)).create().startCommand(0, 1).get();
        // Polls in real time for up to 200 × 50 ms, ten seconds, for the worker to leave the
        // foreground.
        for (int i = 0; i < 200 && !shadowOf(worker).isForegroundStopped(); i++) {
            Thread.sleep(50);
        }
        // The loading notification was shown under id 1242 before the foreground stopped.
        assertEquals(1242, shadowOf(worker).getLastForegroundNotificationId());
        assertTrue(shadowOf(worker).isForegroundStopped());
        // Its report waits for a screen without keeping the main thread busy.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs at most 100 main-looper tasks; the looper must reach idle, so no task keeps posting
        // itself again.
        for (int i = 0; i < 100 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertTrue(main.isIdle());
    }

    private static String shownHeading(MainActivity main) {
        Fragment fragment = TestDevice.shown(main);
        if (!(fragment instanceof InfoFragment) || fragment.getView() == null) {
            return null;
        }
        return ((TextView) fragment.getView().findViewById(R.id.tv_info_short)).getText().toString();
    }
}
