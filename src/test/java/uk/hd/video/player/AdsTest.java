/*
 * Checks the banner and interstitial ads on the main folder list, using the static failNextLoad of
 * the Facebook and Google AdView classes to make their next load fail. setUp resets the device,
 * creates the services, adds one clip so a Clips folder exists, and marks the network as
 * connected. online switches between a connected Wi-Fi network and none. folderList keeps the
 * activity controller, so a test can pause and resume the screen. Shown toasts count the
 * interstitials, and the short ad dialog is found among the shown dialogs by its text.
 */
package uk.hd.video.player;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Set by folderList; aFailedBannerMakesTheOtherProviderLoadItsOwn uses it to pause and resume
     * the list.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.grantStorage();
        TestDevice.createServices(WorkerService.class, PlayerService.class);
        TestDevice.addMedia("Clips", "a.mp4", "video/mp4", new byte[100], 60000);
        // Tests start online; offlineTheAdContainerIsHiddenAndNothingLoads switches this off
        // before launching.
        online(true);
    }

    @Test
    public void onlineTheFolderListShowsTheFacebookBanner() {
        MainActivity main = folderList();

        // A loaded Facebook banner is one child view in its container.
        assertTrue(TestDevice.waitFor(() -> facebook(main).getChildCount() == 1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_container).getVisibility());
        assertEquals(View.VISIBLE, facebook(main).getVisibility());
        assertEquals("Ad", ((TextView) facebook(main).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, admob(main).getVisibility());
    }

    @Test
    public void aFailedBannerMakesTheOtherProviderLoadItsOwn() {
        // Only the Facebook load fails here, so AdMob must load instead.
        com.facebook.ads.AdView.failNextLoad();
        MainActivity main = folderList();

        assertTrue(TestDevice.waitFor(() -> admob(main).getVisibility() == View.VISIBLE));
        assertEquals("Ad", admob(main).getText().toString());
        assertEquals(View.GONE, facebook(main).getVisibility());
        assertEquals(0, facebook(main).getChildCount());

        // Back on the list with both failing once: Facebook fails, AdMob fails, Facebook loads.
        controller.pause();
        com.facebook.ads.AdView.failNextLoad();
        com.google.android.gms.ads.AdView.failNextLoad();
        controller.resume();
        assertTrue(TestDevice.waitFor(() -> facebook(main).getVisibility() == View.VISIBLE && facebook(main).getChildCount() == 1));
        assertEquals(View.GONE, admob(main).getVisibility());
    }

    @Test
    public void anInterstitialShowsOnTheFirstFolderOpenedAndEveryThirdAfter() {
        MainActivity main = folderList();
        TestDevice.idle(100);

        for (int open = 1; open <= 4; open++) {
            openFolder(main);
            // The dialog shows on the first open, then on every third open after it: 1 and 4
            // within four opens.
            boolean shows = open == 1 || open == 4;
            assertEquals("ad dialog on open " + open, shows, adDialogShowing());
            // The toast count before idling shows that no interstitial appears before the dialog's
            // time passes.
            assertEquals("no interstitial before the dialog's time", open < 2 ? 0 : 1, ShadowToast.shownToastCount());
            // 2000 ms lets the dialog close and the interstitial show.
            TestDevice.idle(2000);
            assertFalse(adDialogShowing());
            assertEquals("interstitials after open " + open, open < 4 ? 1 : 2, ShadowToast.shownToastCount());
            // Returns to the folder list so the next open starts from the same place.
            main.onBackPressed();
            assertTrue(TestDevice.waitFor(() -> TestDevice.showsFolders(main)));
        }
    }

    @Test
    public void offlineTheAdContainerIsHiddenAndNothingLoads() {
        online(false);
        MainActivity main = folderList();
        TestDevice.idle(100);

        assertEquals(View.GONE, main.findViewById(R.id.ad_container).getVisibility());
        assertEquals(0, facebook(main).getChildCount());
        // An unloaded AdMob view shows no text.
        assertEquals("", admob(main).getText().toString());
        openFolder(main);
        assertFalse(adDialogShowing());
        TestDevice.idle(2000);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the device reads as offline.
        shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Launches the app's main screen and waits for the scanned folder list. */
    private MainActivity folderList() {
        controller = TestDevice.launch();
        return controller.get();
    }

    private static void openFolder(MainActivity main) {
        // The first row is the Clips folder, the only folder added.
        TestDevice.list(main).getChildAt(0).performClick();
    }

    private static ViewGroup facebook(MainActivity main) {
        return main.findViewById(R.id.ad_view_facebook);
    }

    private static TextView admob(MainActivity main) {
        return main.findViewById(R.id.ad_view_admob);
    }

    /** Whether the short "ad is coming up" dialog is on screen. */
    private static boolean adDialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && TestDevice.text(dialog.getWindow().getDecorView()).contains("An ad is coming up")) {
                return true;
            }
        }
        return false;
    }
}
