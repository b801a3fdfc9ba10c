/*
 * Robolectric tests that each way of opening the about pages, from the settings list and from the
 * folder list's menu, starts AboutActivity with the right title and an asset page loaded, and that
 * the up button closes it. Every test starts from a reset device with storage granted and the
 * worker and player services created, and the services are torn down afterwards.
 */
package uk.hd.video.player;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.hd.video.player.Activities.AboutActivity;
import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.SettingsActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() {
        TestDevice.reset();
        TestDevice.grantStorage();
        TestDevice.createServices(WorkerService.class, PlayerService.class);
    }

    @Test
    public void settingsEntriesOpenTheirPagesAndUpGoesBack() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Each tap is followed to the activity it started, so the three pages are checked one
        // after another from the same settings screen.
        SettingsTest.tap(settings, R.string.pref_privacy_policy_key);
        assertPage(TestDevice.follow(settings, AboutActivity.class), "Privacy Policy", "file:///android_asset/aboutt.html");
        SettingsTest.tap(settings, R.string.pref_legal_key);
        assertPage(TestDevice.follow(settings, AboutActivity.class), "Legal", "file:///android_asset/legal.html");
        SettingsTest.tap(settings, R.string.pref_app_version_key);
        AboutActivity about = TestDevice.follow(settings, AboutActivity.class);
        assertPage(about, "About", "file:///android_asset/about.html");

        // android.R.id.home is the action bar's up button; choosing it must finish the page.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void folderListMenuOpensThePages() throws Exception {
        // One video is added so the main screen shows its folder list before the menu is used.
        TestDevice.addMedia("Clips", "a.mp4", "video/mp4", new byte[100], 60000);
        MainActivity main = TestDevice.launch().get();

        shadowOf(main).clickMenuItem(R.id.action_policy);
        assertPage(TestDevice.follow(main, AboutActivity.class), "Privacy Policy", "file:///android_asset/aboutt.html");
        shadowOf(main).clickMenuItem(R.id.action_legal);
        assertPage(TestDevice.follow(main, AboutActivity.class), "Legal", "file:///android_asset/legal.html");
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertPage(TestDevice.follow(main, AboutActivity.class), "About", "file:///android_asset/about.html");
    }

    private static void assertPage(AboutActivity about, String title, String url) throws java.io.IOException {
        assertEquals(title, about.getSupportActionBar().getTitle().toString());
        WebView page = about.findViewById(R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        about.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }
}
