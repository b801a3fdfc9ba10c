/*
 * Drives the library screen's navigation-drawer header against a running PlayerService and checks
 * the mini player it shows. setUp seeds two 60-second clips, starts the services and launches
 * MainActivity. It then hands the queried playlist to PlaylistManager, so index 0 given to
 * playTrack and playlist.get(0) name the same item. Each test starts playback through
 * TestDevice.service(), then reads the header's views and taps its buttons through text and tap,
 * waiting on the service or a label before asserting. tearDown destroys the services after each
 * test.
 */
package uk.hd.video.player;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.PlayerActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.library.MediaStoreQuery;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.PlaylistManager;
import uk.hd.video.player.preferences.PlayerPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's mini player in the library screen. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {
    /**
     * Length in milliseconds given to each seeded clip; the expected "01:00" label and the
     * progress bound below both follow from it.
     */
    private static final int DURATION = 60000;

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * First header view of the drawer; every lookup in the tests and in the tap and text helpers
     * searches only inside it.
     */
    private View header;
    private List<MediaItem> playlist;

    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        ShadowChoreographer.setPaused(true);
        DeviceMediaStore.install();
        TestDevice.grantStorage();
        TestDevice.addMedia("Clips", "first.mp4", "video/mp4", new byte[100], DURATION);
        TestDevice.addMedia("Clips", "second.mp4", "video/mp4", new byte[100], DURATION);
        TestDevice.createServices(WorkerService.class, PlayerService.class);
        controller = TestDevice.launch();
        main = controller.get();
        header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        playlist = new MediaStoreQuery(main).queryAll();
        PlaylistManager.getInstance();
        PlaylistManager.setItems(playlist);
    }

    @Test
    public void withNothingLoadedTheIntroShows() {
        // Before any playTrack call the header shows the intro layout and keeps the playback
        // controls gone.
        assertEquals(View.VISIBLE, header.findViewById(R.id.lyt_intro).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.lyt_playback_controls).getVisibility());
    }

    @Test
    public void showsThePlayingItemAndItsButtonsActOnPlayback() {
        TestDevice.service().playTrack(0, playlist.get(0));
        assertTrue(TestDevice.waitFor(() -> TestDevice.service().isPlaying()));
        // Five seconds into a 60-second clip the label reads "00:05 / 01:00"; waiting for that
        // exact text ties the following checks to a known position.
        assertTrue(TestDevice.waitFor(() -> text(R.id.tv_duration).equals("00:05 / 01:00")));
        assertEquals(View.GONE, header.findViewById(R.id.lyt_intro).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.lyt_playback_controls).getVisibility());
        assertEquals(playlist.get(0).getTitle(), text(R.id.tv_current_playing));
        // The bar is checked on a scale where 5000 ms of 60000 gives 5000 * 1000 / 60000 = 83 in
        // integer arithmetic, so its progress must be at least 83.
        assertTrue(((ProgressBar) header.findViewById(R.id.prg_media)).getProgress() >= 5000 * 1000 / DURATION);

        tap(R.id.ibn_play_pause);
        assertFalse(TestDevice.service().isPlaying());
        tap(R.id.ibn_play_pause);
        assertTrue(TestDevice.service().isPlaying());
        // Seeking to 30 s leaves room to skip both ways: forward must land at 40000 and backward
        // back at 30000, each within 100 ms.
        TestDevice.service().seekTo(30000);
        tap(R.id.ibn_forward);
        assertEquals(40000, TestDevice.service().getPosition(), 100);
        tap(R.id.ibn_backward);
        assertEquals(30000, TestDevice.service().getPosition(), 100);
        tap(R.id.ibn_next);
        assertEquals(1, TestDevice.service().getCurrentIndex());
        assertTrue(TestDevice.waitFor(() -> playlist.get(1).getTitle().equals(text(R.id.tv_current_playing))));
        tap(R.id.ibn_previous);
        assertEquals(0, TestDevice.service().getCurrentIndex());

        // Tapping the controls layout itself, not one of its buttons, opens PlayerActivity for the
        // current index, carried as media_index inside the intent_bundle extra.
        tap(R.id.lyt_playback_controls);
        Intent opened = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getBundleExtra("intent_bundle").getInt("media_index"));
    }

    @Test
    public void oneProgressLoopRunsAfterTrackChangesAndOnlyWhileTheScreenIsShown() {
        TestDevice.service().playTrack(0, playlist.get(0));
        assertTrue(TestDevice.waitFor(() -> TestDevice.service().isPlaying()));
        // Each of these taps changes track; the counts below check that the changes leave a single
        // progress loop rather than one per change.
        tap(R.id.ibn_next);
        tap(R.id.ibn_previous);
        int[] updates = new int[1];
        ((TextView) header.findViewById(R.id.tv_duration)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updates[0]++;
            }
        });
        assertTrue(TestDevice.waitFor(() -> TestDevice.service().isPlaying()));
        // A first idle second lets the track changes settle before the counter is zeroed, so only
        // steady updates are counted.
        TestDevice.idle(1000);
        updates[0] = 0;
        TestDevice.idle(1000);
        // One loop gives at least one label change and no more than 11 in a second; a higher count
        // means loops started by the track changes are still running.
        assertTrue("updates in a second: " + updates[0], updates[0] > 0 && updates[0] <= 11);

        // Pausing the activity must stop the label updates entirely, and resuming it must start
        // them again.
        controller.pause();
        updates[0] = 0;
        TestDevice.idle(1000);
        assertEquals(0, updates[0]);
        controller.resume();
        TestDevice.idle(1000);
        assertTrue(updates[0] > 0);
    }

    @Test
    public void closingTheNotificationWhileTheLibraryIsOpenOnlyPausesAndRemovesIt() throws Exception {
        // Background mode is turned on before playback, since the service's notification is read
        // below.
        new PlayerPreferences(main).setBackgroundMode(true);
        TestDevice.service().playTrack(0, playlist.get(0));
        assertTrue(TestDevice.waitFor(() -> TestDevice.service().isPlaying()));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the service's hashCode as its id; sending its
        // deleteIntent acts as the user dismissing it.
        shadowOf(notifications).getNotification(TestDevice.service().hashCode()).deleteIntent.send();
        assertTrue(TestDevice.waitFor(() -> !TestDevice.service().isPlaying()));
        assertNull(shadowOf(notifications).getNotification(TestDevice.service().hashCode()));
        // The current track is kept after the dismissal, so only playback and the notification are
        // affected.
        assertEquals(playlist.get(0).getTitle(), TestDevice.service().getCurrentTrack().getTitle());
    }

    /**
     * Clicks a view in the header, then calls waitFor twice with an always-true condition; the
     * caller asserts straight after, with no other wait.
     */
    private void tap(int id) {
        header.findViewById(id).performClick();
        TestDevice.waitFor(() -> true);
        TestDevice.waitFor(() -> true);
    }

    private String text(int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }
}
