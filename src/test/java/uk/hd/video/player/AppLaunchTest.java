package uk.hd.video.player;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.DirectoryFragment;
import uk.hd.video.player.Ui.directories.InfoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Before
    public void setUp() {
        TestDevice.reset();
        TestDevice.grantStorage();
        TestDevice.createServices(WorkerService.class, PlayerService.class);
    }

    @Test
    public void emptyDeviceShowsPleaseWaitUntilTheScanReports() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.heading_please_wait), shownHeading(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.prg_loading).getVisibility());

        TestDevice.deliverStartedServices();
        assertTrue(TestDevice.waitFor(() -> main.findViewById(R.id.prg_loading).getVisibility() == View.GONE));
    }

    @Test
    public void deviceWithMediaShowsFolderListOnceScanned() throws Exception {
        TestDevice.addMedia("Clips", "a.mp4", "video/mp4", new byte[100], 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.deliverStartedServices();
        assertTrue(TestDevice.waitFor(() -> shown(main) instanceof DirectoryFragment && !TestDevice.rows(StartExample.list(main)).isEmpty()));
        assertTrue(TestDevice.rows(StartExample.list(main)).get(0).startsWith("Clips"));
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.lyt_fragment);
    }

    private static String shownHeading(MainActivity main) {
        Fragment fragment = shown(main);
        if (!(fragment instanceof InfoFragment) || fragment.getView() == null) {
            return null;
        }
        return ((TextView) fragment.getView().findViewById(R.id.tv_info_short)).getText().toString();
    }
}
