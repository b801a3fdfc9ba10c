/*
 * Drives the player screen through Robolectric as a user would. Before each test the device is
 * reset, storage is granted, two clips are filed under Clips and a song under Music, and the
 * worker and player services are created; the teardown destroys those services. Most tests reach
 * the player through openFromList, which opens the library, clicks the folder and then the item,
 * follows the started activity and gives it a surface. Other tests start the player with a view
 * intent whose content uri contentUri finds in MediaStore by file path. Assertions read the player
 * service's state and the screen's views, and TestDevice advances time between steps.
 */
package uk.hd.video.player.Activities;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.R;
import uk.hd.video.player.TestDevice;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.CustomViews.ResizeableSurfaceView;
import uk.hd.video.player.preferences.PlayerPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * Path that addMedia returns for second.mp4, used to build both its content uri and its file
     * uri.
     */
    private String second;
    /**
     * Path of song.mp3, looked up in the audio table rather than the video table.
     */
    private String song;

    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.grantStorage();
        // Each item lasts 60000 ms, which is the "01:00" end time and the range the seek tests
        // clamp to.
        TestDevice.addMedia("Clips", "first.mp4", "video/mp4", new byte[2048], 60000);
        second = TestDevice.addMedia("Clips", "second.mp4", "video/mp4", new byte[4096], 60000);
        song = TestDevice.addMedia("Music", "song.mp3", "audio/mpeg", new byte[1024], 60000);
        TestDevice.createServices(WorkerService.class, PlayerService.class);
    }

    @Test
    public void playsTheChosenVideoOfTheListWithTitleTimesAndMovingSeekBar() {
        PlayerActivity player = openFromList("first.mp4");
        PlayerService service = TestDevice.service();
        // Waits until the service reports playing, since preparation starts only after the surface
        // exists.
        assertTrue(TestDevice.waitFor(service::isPlaying));
        assertEquals("first.mp4", service.getCurrentTrack().getTitle());
        assertEquals(View.VISIBLE, player.findViewById(R.id.sv_video).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.iv_album_art).getVisibility());
        assertEquals("first.mp4", text(player, R.id.tv_title));
        // 60000 ms is shown as minutes and seconds, so "01:00".
        assertEquals("01:00", text(player, R.id.tv_end_time));
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        // The bar's range is 0 to 1000 over the clip; the drag test sets 250 and reaches 15000 of
        // 60000 ms. A rise of 20 is therefore 1200 ms of playback.
        int before = seekBar.getProgress();
        assertTrue(TestDevice.waitFor(() -> seekBar.getProgress() >= before + 20));
        assertTrue(TestDevice.waitFor(() -> text(player, R.id.tv_current_time).equals("00:02")));
    }

    @Test
    public void playsAudioWithItsAlbumArtInsteadOfThePicture() {
        // the host's MediaStore keeps one table, so a scan files the song as a video: the audio uri is opened instead
        Intent view = new Intent(Intent.ACTION_VIEW, contentUri(song, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, view).setup().get();
        // Runs the service starts the activity requested, so the player service receives the
        // track.
        TestDevice.deliverStartedServices();
        TestDevice.createSurface(player);
        PlayerService service = TestDevice.service();
        assertTrue(TestDevice.waitFor(service::isPlaying));
        assertEquals("song.mp3", text(player, R.id.tv_title));
        assertEquals(View.GONE, player.findViewById(R.id.sv_video).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_album_art).getVisibility());
    }

    @Test
    public void viewIntentWithAContentUriPlaysTheMediaStoreItem() throws Exception {
        String path = TestDevice.addMedia("Downloads", "clip.mp4", "video/mp4", new byte[512], 90000);
        Intent view = new Intent(Intent.ACTION_VIEW, contentUri(path));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, view).setup().get();
        TestDevice.deliverStartedServices();
        TestDevice.createSurface(player);
        PlayerService service = TestDevice.service();
        assertTrue(TestDevice.waitFor(service::isPlaying));
        assertEquals("clip.mp4", text(player, R.id.tv_title));
        // The duration comes from the 90000 ms given to addMedia, which shows that this MediaStore
        // item was the one played.
        assertEquals(90000, service.getDuration());
    }

    @Test
    public void viewIntentFindsTheItemInTheDatabaseFirstAndPlaysAFileUriAsItIs() throws Exception {
        // The service is taken before any screen opens; the same instance is then checked for both
        // the content uri and the file uri.
        PlayerService service = TestDevice.service();
        // scanned by the library first: the id is found in the app's database, with its folder
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.deliverStartedServices();
        // The scan has finished once a list row mentions Clips, so the item's id is already in the
        // app's database.
        assertTrue(TestDevice.waitFor(() -> TestDevice.list(main) != null && TestDevice.rows(TestDevice.list(main)).toString().contains("Clips")));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, contentUri(second))).setup().get();
        TestDevice.createSurface(player);
        assertTrue(TestDevice.waitFor(service::isPlaying));
        assertEquals("second.mp4", text(player, R.id.tv_title));
        // The folder title comes only from the database row; an item played straight from
        // MediaStore would not carry it.
        assertEquals("Clips", service.getCurrentTrack().getDirectory().getTitle());

        // a file uri is found nowhere: the uri itself plays
        Uri file = Uri.fromFile(new File(second));
        // Registers the file uri with the shadow player for 30000 ms so it can be prepared. This
        // duration differs from the stored 60000, so it proves the uri itself was played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player, file), new ShadowMediaPlayer.MediaInfo(30000, 0));
        PlayerActivity fromFile = Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, file)).setup().get();
        TestDevice.createSurface(fromFile);
        // Waits for both conditions, because the service was still playing the previous track when
        // this screen opened.
        assertTrue(TestDevice.waitFor(() -> service.isPlaying() && file.equals(service.getCurrentTrack().getUri())));
        assertEquals(30000, service.getDuration());
    }

    @Test
    public void aTapShowsOrHidesTheControlsWhichHideAfterSixSecondsAndPlayPauseAndBackWork() {
        PlayerActivity player = openFromList("first.mp4");
        PlayerService service = TestDevice.service();
        assertTrue(TestDevice.waitFor(service::isPlaying));
        View top = player.findViewById(R.id.lyt_top);
        assertEquals(View.VISIBLE, top.getVisibility());
        // 6500 ms passes the six-second limit, after which the controls hide on their own.
        TestDevice.idle(6500);
        assertEquals(View.GONE, top.getVisibility());
        tap(player);
        assertTrue(TestDevice.waitFor(() -> top.getVisibility() == View.VISIBLE));
        tap(player);
        // A second tap hides the controls within 500 ms.
        TestDevice.idle(500);
        assertEquals(View.GONE, top.getVisibility());
        tap(player);
        assertTrue(TestDevice.waitFor(() -> top.getVisibility() == View.VISIBLE));

        player.findViewById(R.id.ibn_play_pause).performClick();
        // Play and pause act at once, so no wait is needed before the check.
        assertFalse(service.isPlaying());
        player.findViewById(R.id.ibn_play_pause).performClick();
        assertTrue(service.isPlaying());

        player.findViewById(R.id.ibn_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void previousAndNextMoveThroughTheListAndShuffleInRepeatModeZero() {
        PlayerActivity player = openFromList("first.mp4");
        PlayerService service = TestDevice.service();
        assertTrue(TestDevice.waitFor(service::isPlaying));
        // Titles are copied out so positions in the playlist can be compared to the shown title.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < service.getPlaylist().size(); i++) {
            titles.add(service.getPlaylist().get(i).getTitle());
        }
        // first.mp4 must not be the last entry, or first + 1 would fall outside the playlist.
        int first = titles.indexOf("first.mp4");
        player.findViewById(R.id.ibn_next).performClick();
        assertTrue(TestDevice.waitFor(() -> service.isPlaying() && service.getCurrentIndex() == first + 1));
        assertEquals(titles.get(first + 1), text(player, R.id.tv_title));
        player.findViewById(R.id.ibn_previous).performClick();
        assertTrue(TestDevice.waitFor(() -> service.isPlaying() && service.getCurrentIndex() == first));
        assertEquals("first.mp4", text(player, R.id.tv_title));

        // In repeat mode 0 previous picks a shuffled item, which may be the current title.
        new PlayerPreferences(player).setRepeatMode(0);
        // A new MediaPlayer instance shows that a track change happened even when the same title
        // is picked again.
        MediaPlayer before = service.getMediaPlayer();
        player.findViewById(R.id.ibn_previous).performClick();
        assertTrue(TestDevice.waitFor(() -> service.isPlaying() && service.getMediaPlayer() != before));
        assertTrue(titles.contains(text(player, R.id.tv_title)));
    }

    @Test
    public void backAndForwardJumpTenSecondsWithTheOverlayAndStopAtTheEnds() {
        PlayerActivity player = openFromList("first.mp4");
        PlayerService service = TestDevice.service();
        assertTrue(TestDevice.waitFor(service::isPlaying));
        // Pauses so the position does not advance between the seek and the click.
        player.findViewById(R.id.ibn_play_pause).performClick();
        // 25000 - 10000 = 15000.
        assertEquals(15000, jump(player, service, 25000, R.id.ibn_backward));
        assertEquals("-10s", text(player, R.id.tv_info));
        assertEquals(35000, jump(player, service, 25000, R.id.ibn_forward));
        assertEquals("+10s", text(player, R.id.tv_info));
        // 55000 + 10000 exceeds the 60000 ms duration and stops at 60000.
        assertEquals(60000, jump(player, service, 55000, R.id.ibn_forward));
        // 4000 - 10000 would be negative, so the result stops at 0.
        assertEquals(0, jump(player, service, 4000, R.id.ibn_backward));
    }

    /** Seeks to the position, taps the button and gives the position it led to. */
    private static int jump(PlayerActivity player, PlayerService service, int from, int button) {
        service.seekTo(from);
        // Gives the main looper 10 ms so the seek is handled before the click, and the click's
        // jump is handled before the position is read.
        TestDevice.idle(10);
        player.findViewById(button).performClick();
        TestDevice.idle(10);
        return service.getPosition();
    }

    @Test
    public void draggingTheSeekBarSeeksToItsShareOfTheDuration() {
        PlayerActivity player = openFromList("first.mp4");
        PlayerService service = TestDevice.service();
        assertTrue(TestDevice.waitFor(service::isPlaying));
        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        // Takes the listener the screen set, so the test can drive a drag without touch events.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Starting a drag pauses playback.
        drag.onStartTrackingTouch(seekBar);
        assertFalse(service.isPlaying());
        seekBar.setProgress(250);
        // The listener is called by hand with fromUser true. 250 of 1000 is a quarter of 60000 ms,
        // which is 15000.
        drag.onProgressChanged(seekBar, 250, true);
        TestDevice.idle(10);
        assertEquals(15000, service.getPosition());
        assertEquals("00:15", text(player, R.id.tv_current_time));
        drag.onStopTrackingTouch(seekBar);
        // Releasing the bar resumes playback.
        assertTrue(service.isPlaying());
    }

    @Test
    public void lockHidesAllButTheLockButtonAndRefusesGesturesAndBackUntilUnlocked() {
        PlayerActivity player = openFromList("first.mp4");
        PlayerService service = TestDevice.service();
        assertTrue(TestDevice.waitFor(service::isPlaying));
        player.findViewById(R.id.ibn_lock).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.lyt_top).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.lyt_video_progress).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.ibn_play_pause).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.ibn_next).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ibn_lock).getVisibility());

        // Pausing keeps the position still, so any change could only come from the swipe.
        service.pause(true);
        int position = service.getPosition();
        // A horizontal swipe from 10% to 90% of the width at mid-height; while locked it must not
        // seek.
        swipe(player, 0.1f, 0.5f, 0.9f, 0.5f);
        assertEquals(position, service.getPosition());
        player.onBackPressed();
        assertFalse(player.isFinishing());

        player.findViewById(R.id.ibn_lock).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.lyt_top).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ibn_play_pause).getVisibility());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void thePictureTakesTheSizeThePlayerReportsAndTheSkipButtonsFollowTheOrientation() {
        PlayerActivity player = openFromList("first.mp4");
        assertTrue(TestDevice.waitFor(TestDevice.service()::isPlaying));
        // the host's player reports the picture's size once it knows it
        player.onVideoSizeChanged(TestDevice.service().getMediaPlayer(), 640, 360);
        ResizeableSurfaceView surface = player.findViewById(R.id.sv_video);
        // Measures within an exact 1000 by 1000 box; 640:360 gives a height of 1000 * 360 / 640 =
        // 562.5, which is cut to 562.
        surface.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(562, surface.getMeasuredHeight());

        TestDevice.idle(600);
        // In portrait the skip buttons are hidden; the 600 ms idles let the screen react before
        // each check.
        assertEquals(View.GONE, player.findViewById(R.id.ibn_forward).getVisibility());
        RuntimeEnvironment.setQualifiers("+land");
        TestDevice.idle(600);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ibn_forward).getVisibility());
    }

    @Test
    public void aStartForResultKeepsTheCallersRequestCode() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, contentUri(second))).setup().get();
        // Request code 7 must reach the started activity unchanged.
        player.startActivityForResultAnimated(new Intent(player, AboutActivity.class), 7);
        assertEquals(7, shadowOf(player).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void withStorageDeniedTheClosedPlayerStopsWaitingForTheService() {
        Uri uri = contentUri(second);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        TestDevice.createSurface(controller.get());
        controller.get().finish(); // as the denial does
        // Drives the activity through pause, stop and destroy after the denial's finish.
        controller.pause().stop().destroy();
        TestDevice.idle(1000);
        // Reads the head of the main looper's message queue by reflection and walks the list
        // through each message's next field.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            Runnable task = message.getCallback();
            // No queued callback may be a class declared inside a method named surfaceCreated, so
            // nothing from that method is left waiting after destroy.
            assertFalse(task != null && task.getClass().getEnclosingMethod() != null && task.getClass().getEnclosingMethod().getName().equals("surfaceCreated"));
        }
    }

    // --- helpers: as the user and the host would do it ---

    /** Launches the library, opens the Clips folder, taps the item and hands the surface to the started player. */
    static PlayerActivity openFromList(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.deliverStartedServices();
        // click returns false until the Clips row exists, so waitFor keeps retrying until the
        // folder is opened.
        assertTrue("folders show", TestDevice.waitFor(() -> click(TestDevice.list(main), "Clips")));
        assertTrue("items show", TestDevice.waitFor(() -> click(TestDevice.list(main), name)));
        // Picks up the PlayerActivity that the item click started.
        PlayerActivity player = TestDevice.follow(main, PlayerActivity.class);
        TestDevice.createSurface(player);
        return player;
    }

    /** The content uri under which MediaStore holds the file. */
    static Uri contentUri(String path) {
        // Defaults to the video table, where the clips are filed.
        return contentUri(path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Selects the _ID of the row whose DATA column equals the path and appends it to the table
     * uri. The path must have a row in that table, or getString finds no row to read.
     */
    static Uri contentUri(String path, Uri table) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            c.moveToFirst();
            return Uri.withAppendedPath(table, c.getString(0));
        }
    }

    /** A finger down and up in the middle of the screen. */
    static void tap(PlayerActivity player) {
        // With the same start and end point, swipe sends only down and up.
        swipe(player, 0.5f, 0.5f, 0.5f, 0.5f);
    }

    /** A finger moved in ten steps from one point to another, as fractions of the screen; the looper runs between events. */
    static void swipe(PlayerActivity player, float fromX, float fromY, float toX, float toY) {
        touch(player, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Moves are sent only when the points differ.
        if (fromX != toX || fromY != toY) {
            for (int i = 1; i <= 10; i++) {
                // Step i of 10 is a linear blend of the two points; from 0.1 to 0.9, step 5 gives
                // 0.5.
                touch(player, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
            }
        }
        touch(player, MotionEvent.ACTION_UP, toX, toY);
    }

    /** One finger event at a point given as fractions of the screen. */
    static void touch(PlayerActivity player, int action, float x, float y) {
        // Runs the looper 10 ms before each event, so handlers posted by the previous event run
        // first.
        TestDevice.idle(10);
        long now = SystemClock.uptimeMillis();
        // Fractions are scaled by the display's pixel size; down time and event time are both now,
        // and the meta state is 0.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * player.getResources().getDisplayMetrics().widthPixels, y * player.getResources().getDisplayMetrics().heightPixels, 0));
    }

    /**
     * Clicks the first row whose text contains the given text, using the row's index as the child
     * index. It returns false for a missing list or no match, so callers can retry through
     * waitFor.
     */
    static boolean click(RecyclerView list, String text) {
        if (list == null) {
            return false;
        }
        List<String> rows = TestDevice.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return clickable(list.getChildAt(i)).performClick();
            }
        }
        return false;
    }

    static View clickable(View view) {
        // Hands the row to TestDevice.find with hasOnClickListeners as the test, so the click
        // reaches the view that holds the listener.
        return TestDevice.find(view, View::hasOnClickListeners);
    }

    static String text(PlayerActivity player, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
