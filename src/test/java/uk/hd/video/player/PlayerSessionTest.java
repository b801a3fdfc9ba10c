/*
 * Runs PlayerActivity from the library as a user would and checks what carries across opening and
 * leaving it: the queue, the saved position, volume and brightness, repeat modes, background play
 * and the notification. setUp seeds twelve 60-second clips in one folder, launches MainActivity
 * and opens that folder until its list shows all twelve. open taps a row, takes the started intent
 * and builds the player with showPlayer. leave backs out, destroys the player and hands its result
 * to MainActivity before restarting it, so calls alternate open, leave, open. Settings are written
 * between those calls.
 */
package uk.hd.video.player;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.preference.PreferenceManager;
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

import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.PlayerActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.MediaListFragment;
import uk.hd.video.player.model.PlaylistManager;
import uk.hd.video.player.preferences.PlayerPreferences;
import uk.hd.video.player.util.BrightnessUtils;
import uk.hd.video.player.util.VolumeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screen as a session: the queue, resuming where the user left, and leaving. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSessionTest {
    private static final int DURATION = 60000;

    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Both are replaced by each showPlayer call and by recreate, so a reference taken earlier
     * points at the previous player.
     */
    private ActivityController<PlayerActivity> playerController;
    private PlayerActivity player;
    /**
     * The intent open captured; leave gives it to receiveResult so the player's result is matched
     * to that request.
     */
    private Intent playerIntent;

    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        DeviceMediaStore.install();
        TestDevice.grantStorage();
        // Files are named clip01.mp4 through clip12.mp4 in the one Clips folder.
        for (int i = 1; i <= 12; i++) {
            TestDevice.addMedia("Clips", String.format("clip%02d.mp4", i), "video/mp4", new byte[100], DURATION);
        }
        TestDevice.createServices(WorkerService.class, PlayerService.class);
        mainController = TestDevice.launch();
        main = mainController.get();
        // Tapping the first library row opens the folder; the wait checks that a MediaListFragment
        // with all 12 items is shown.
        TestDevice.list(main).getChildAt(0).performClick();
        assertTrue(TestDevice.waitFor(() -> TestDevice.shown(main) instanceof MediaListFragment && TestDevice.list(main) != null
                && TestDevice.list(main).getAdapter() != null && TestDevice.list(main).getAdapter().getItemCount() == 12));
    }

    @Test
    public void queueListsThePlaylistAtTheCurrentItemAndPlaysThePickedOne() {
        // Opening item 10 checks where the queue starts: among the laid-out rows title(10) shows
        // and title(0) does not, though all 12 are in the adapter.
        open(10);
        player.findViewById(R.id.ibn_media_queue).performClick();
        TestDevice.idle(100);
        // The queue is found by its fragment tag, the same one used again after recreate.
        DialogFragment queue = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("media_queue_dialog_fragment");
        RecyclerView list = (RecyclerView) queue.getView().findViewById(R.id.rv_media);
        assertEquals(12, list.getAdapter().getItemCount());
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains(title(10))));
        assertFalse(rows.toString(), rows.stream().anyMatch(row -> row.contains(title(0))));

        // scrollToPosition only requests the scroll; relayout runs measure and layout at the
        // list's current size so the row for title(0) is attached before child looks for it.
        list.scrollToPosition(0);
        relayout(list);
        child(list, title(0)).performClick();
        TestDevice.idle(500);
        assertEquals(title(0), TestDevice.service().getCurrentTrack().getTitle());
        assertTrue(TestDevice.service().isPlaying());
        assertEquals(title(0), ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        // Picking a row plays that item, updates the player's title and dismisses the queue.
        assertFalse(queue.isAdded());

        // the system rebuilds a queue left open when it recreates the player
        player.findViewById(R.id.ibn_media_queue).performClick();
        TestDevice.idle(100);
        // After recreate the dialog is looked up again by tag on the new player; tapping its first
        // row must still dismiss it.
        playerController.recreate();
        player = playerController.get();
        TestDevice.idle(100);
        DialogFragment rebuilt = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("media_queue_dialog_fragment");
        RecyclerView rebuiltList = (RecyclerView) rebuilt.getView().findViewById(R.id.rv_media);
        assertEquals(12, rebuiltList.getAdapter().getItemCount());
        rebuiltList.getChildAt(0).performClick();
        TestDevice.idle(100);
        assertFalse(rebuilt.isAdded());
    }

    @Test
    public void leavingSavesTheSessionAndReopeningResumesWithStartOver() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        open(2);
        TestDevice.idle(20000);
        // Volume is set to 5 and brightness to 40 before leaving, then volume to 9 afterwards, so
        // only a restore of the saved values gives 5 and 0.4 on reopening.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        BrightnessUtils.setBrightness(player, 40);
        int left = TestDevice.service().getPosition();
        leave();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);

        open(2);
        TestDevice.idle(200);
        assertEquals(left, TestDevice.service().getPosition(), 1000);
        assertEquals(5, VolumeUtils.getMusicVolume(player));
        // Brightness set as 40 reads back as 0.4f, within 0.001.
        assertEquals(0.4f, BrightnessUtils.getBrightness(player), 0.001f);
        View startOver = find(player.getWindow().getDecorView(), "Start Over");
        assertNotNull("the Start Over snackbar shows", startOver);
        // Tapping Start Over moves playback back to under 300 ms.
        startOver.performClick();
        TestDevice.idle(10);
        assertTrue(TestDevice.service().getPosition() < 300);
    }

    @Test
    public void resumeSettingDecidesTheSeekAndOnlyWithFifteenSecondsLeft() {
        // With "Resume" the player seeks to the saved position and shows no Start Over prompt.
        setting(R.string.pref_resume_media_key, "Resume");
        open(0);
        TestDevice.idle(20000);
        int left = TestDevice.service().getPosition();
        leave();
        open(0);
        TestDevice.idle(200);
        assertEquals(left, TestDevice.service().getPosition(), 1000);
        assertNull(find(player.getWindow().getDecorView(), "Start Over"));
        // Idling up to 50000 ms leaves 10 seconds of the 60-second clip; after leaving and
        // reopening, playback starts under 1000 ms rather than at the saved place.
        TestDevice.idle(50000 - TestDevice.service().getPosition());
        leave();
        open(0);
        TestDevice.idle(200);
        assertTrue(TestDevice.service().getPosition() < 1000);

        // "Do not resume" is written while the player is open; after 20 more seconds, leaving and
        // reopening still start near zero.
        setting(R.string.pref_resume_media_key, "Do not resume");
        TestDevice.idle(20000);
        leave();
        open(0);
        TestDevice.idle(200);
        assertTrue(TestDevice.service().getPosition() < 1000);
    }

    @Test
    public void withoutRememberMediaSettingsVolumeAndBrightnessAreLeftAlone() {
        // With remember-media-settings off, the volume of 9 set after leaving stays and the
        // brightness reads back negative instead of the 40 that was set.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.pref_remember_media_settings_key), false).commit();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        open(0);
        TestDevice.idle(20000);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        BrightnessUtils.setBrightness(player, 40);
        leave();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        open(0);
        TestDevice.idle(200);
        assertEquals(9, VolumeUtils.getMusicVolume(player));
        assertTrue(BrightnessUtils.getBrightness(player) < 0);
    }

    @Test
    public void repeatModeOneClosesThePlayerAtTheEndAndModeThreeAfterTheLastItem() {
        // Mode 1 closes the player itself when the clip ends and clears the track, so the leave
        // that follows skips the back tap.
        new PlayerPreferences(main).setRepeatMode(1);
        open(0);
        TestDevice.idle(DURATION);
        assertTrue(player.isFinishing());
        assertNull(TestDevice.service().getCurrentTrack());
        leave();

        new PlayerPreferences(main).setRepeatMode(3);
        open(10);
        // Idling for what is left of item 10 moves on to item 11 with the player still open; a
        // further 60 seconds ends the last item and the player finishes.
        TestDevice.idle(DURATION - TestDevice.service().getPosition());
        assertFalse(player.isFinishing());
        assertEquals(title(11), TestDevice.service().getCurrentTrack().getTitle());
        TestDevice.idle(DURATION);
        assertTrue(player.isFinishing());
    }

    @Test
    public void leavingStopsPlaybackAndHandsThePlayedItemsBackToTheList() {
        open(0);
        player.findViewById(R.id.ibn_next).performClick();
        assertTrue(TestDevice.waitFor(() -> TestDevice.service().isPlaying() && title(1).equals(TestDevice.service().getCurrentTrack().getTitle())));
        leave();
        assertFalse(TestDevice.service().isPlaying());
        assertNull(TestDevice.service().getCurrentTrack());
        RecyclerView list = TestDevice.list(main);
        list.scrollToPosition(0);
        // TestDevice.rows is called after scrolling, as in open, before rows are read by adapter
        // position.
        TestDevice.rows(list);
        // Items 0 and 1, both played in this session, are marked Last Played; item 2 was never
        // played and is not.
        assertTrue(row(list, 0), row(list, 0).contains("Last Played"));
        assertTrue(row(list, 1), row(list, 1).contains("Last Played"));
        assertFalse(row(list, 2), row(list, 2).contains("Last Played"));
    }

    @Test
    public void withBackgroundPlayLeavingKeepsPlayingAndADestroyedLibraryReopensAtTheFolder() {
        new PlayerPreferences(main).setBackgroundMode(true);
        open(0);
        // The library is destroyed while the player is open, so leaving must start a new
        // MainActivity rather than return to the old one.
        mainController.destroy();
        player.findViewById(R.id.ibn_back).performClick();
        player.finish(); // as the framework's onBackPressed would (see leave())
        playerController.pause().stop().destroy();
        assertTrue(TestDevice.service().isPlaying());
        // The player starts MainActivity itself; building it from that intent reopens the Clips
        // folder, as the toolbar title shows.
        Intent library = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), library.getComponent().getClassName());
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, library).setup().get();
        assertTrue(TestDevice.waitFor(() -> TestDevice.shown(reopened) instanceof MediaListFragment));
        assertEquals("Clips", ((Toolbar) reopened.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void tappingTheNotificationReopensThePlayerAtThePlayingItem() throws Exception {
        new PlayerPreferences(main).setBackgroundMode(true);
        open(3);
        // With background mode on, leaving keeps playback going, and five more seconds pass before
        // the notification is tapped.
        leave();
        TestDevice.idle(5000);
        assertTrue(TestDevice.service().isPlaying());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getNotification(TestDevice.service().hashCode()).contentIntent.send();
        TestDevice.idle(100);
        // The intent the notification started is built into a new player, which must show item 3
        // and carry on past 5000 ms instead of restarting.
        showPlayer(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(TestDevice.waitFor(() -> title(3).equals(((TextView) player.findViewById(R.id.tv_title)).getText().toString())));
        assertTrue(TestDevice.service().isPlaying());
        assertTrue("playback goes on where it was", TestDevice.service().getPosition() > 5000);
    }

    /**
     * Writes a string preference under the resource key and commits it before the next open.
     */
    private void setting(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(main.getString(key), value).commit();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * scroll and call TestDevice.rows first.
     */
    private static String row(RecyclerView list, int position) {
        return TestDevice.text(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Taps the media list's row at this position and brings up the player it starts, with its surface. */
    private void open(int position) {
        RecyclerView list = TestDevice.list(main);
        list.scrollToPosition(position);
        TestDevice.rows(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The started intent is taken before the player is built, and MainActivity is paused and
        // stopped as when the player covers it.
        playerIntent = shadowOf(main).getNextStartedActivity();
        mainController.pause().stop();
        assertEquals(PlayerActivity.class.getName(), playerIntent.getComponent().getClassName());
        showPlayer(playerIntent);
        String name = title(position);
        // open returns only once the service reports playing the title of the tapped row.
        assertTrue(TestDevice.waitFor(() -> TestDevice.service().isPlaying() && name.equals(TestDevice.service().getCurrentTrack().getTitle())));
    }

    /** Builds the player for this intent and creates its surface, as the host's window would. */
    private void showPlayer(Intent intent) {
        // setup takes the activity through create, start and resume; the surface is created
        // afterwards through TestDevice.
        playerController = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player = playerController.get();
        TestDevice.createSurface(player);
    }

    /** Leaves the player with its back button, as the user does, and returns its result to the library. */
    private void leave() {
        // Unless the player has closed itself.
        if (!player.isFinishing()) {
            player.findViewById(R.id.ibn_back).performClick();
            assertTrue(player.isFinishing());
            // Robolectric's Activity.onBackPressed only marks the activity finished; the
            // framework's goes on to finish(), which the player overrides: call it as it would.
            player.finish();
        }
        // The finished player is paused, stopped and destroyed, its result code and intent are
        // delivered to MainActivity for playerIntent, and restart and resume bring the library
        // back before 100 ms of idling.
        playerController.pause().stop().destroy();
        shadowOf(main).receiveResult(playerIntent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        mainController.restart().resume();
        TestDevice.idle(100);
    }

    /**
     * Measures at exactly the current width and height and lays out at the current bounds, so the
     * view keeps its size while its children are rebound.
     */
    private static void relayout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** The title of the playlist's item at this position. */
    private static String title(int position) {
        // Reads from the PlaylistManager singleton, so a position indexes the playlist it
        // currently holds.
        return PlaylistManager.getInstance().getItems().get(position).getTitle();
    }

    /**
     * Returns the first attached row that holds a TextView with exactly this text, or null if no
     * such row is laid out.
     */
    private static View child(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the rows the list shows at its own size. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(TestDevice.text(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Matches the whole text, so a view whose text only contains the string is not found.
     */
    private static View find(View view, String text) {
        return TestDevice.find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}
