/*
 * Robolectric tests of the player screen's touch gestures, options strip and overflow menu,
 * checking their effects on the playing PlayerService, the stored PlayerPreferences, the window
 * and the media files. Before each test, two videos are added to one folder and the host media
 * player is made to report a 640 by 360 picture. The first video is then opened from the list, and
 * setup waits until the service reports playback. The helpers drive the activity only through
 * touch events and clicks, as a user would.
 */
package uk.hd.video.player.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import uk.hd.video.player.R;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.TestDevice;
import uk.hd.video.player.Ui.CustomViews.ResizeableSurfaceView;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.preferences.PlayerPreferences;
import uk.hd.video.player.util.VolumeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.hd.video.player.Activities.PlayerScreenTest.clickable;
import static uk.hd.video.player.Activities.PlayerScreenTest.contentUri;
import static uk.hd.video.player.Activities.PlayerScreenTest.openFromList;
import static uk.hd.video.player.Activities.PlayerScreenTest.swipe;
import static uk.hd.video.player.Activities.PlayerScreenTest.text;
import static uk.hd.video.player.Activities.PlayerScreenTest.touch;

@RunWith(RobolectricTestRunner.class)
public class PlayerGesturesTest {

    /**
     * Path of the first video as returned by TestDevice.addMedia; the share, delete and details
     * tests compare file paths and uris against it.
     */
    private String first;
    private PlayerActivity player;
    private PlayerService service;
    private PlayerPreferences prefs;

    @After
    public void tearDown() throws Exception {
        TestDevice.destroyServices();
    }

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.grantStorage();
        first = TestDevice.addMedia("Clips", "first.mp4", "video/mp4", new byte[2048], 60000);
        TestDevice.addMedia("Clips", "second.mp4", "video/mp4", new byte[4096], 60000);
        TestDevice.createServices(WorkerService.class, PlayerService.class);
        // the host's decoder reports a 640x360 picture
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            // With a 640 by 360 picture, fill mode in a 1000 by 1000 space measures 1000 * 640 /
            // 360 = 1777 wide, and best fit measures 1000 * 360 / 640 = 562 high, the numbers
            // asserted below.
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        player = openFromList("first.mp4");
        service = TestDevice.service();
        prefs = new PlayerPreferences(player);
        // Playback must have started before any test, since the tests read the service's position,
        // volume and playing state.
        assertTrue(TestDevice.waitFor(service::isPlaying));
    }

    @Test
    public void swipesSeekAndSetTheVolumeOnTheRightAndTheBrightnessOnTheLeft() {
        int before = service.getPosition();
        // A swipe from 5 % to 95 % of the width seeks forward. Over a 60000 ms video the jump must
        // exceed 30000 ms, the info text starts with a plus, and playback carries on.
        swipe(player, 0.05f, 0.5f, 0.95f, 0.5f);
        assertTrue(service.getPosition() + " from " + before, service.getPosition() > before + 30000);
        assertTrue(text(player, R.id.tv_info).startsWith("+"));
        assertTrue(service.isPlaying());

        int volume = VolumeUtils.getMusicVolume(player);
        // A swipe up on the right half raises the music volume and shows the volume bar inside the
        // shared volume and brightness panel.
        verticalSwipe(0.75f);
        assertEquals(View.VISIBLE, player.findViewById(R.id.lyt_volume_brightness).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.lyt_prg_volume).getVisibility());
        int raised = VolumeUtils.getMusicVolume(player);
        assertTrue(raised + " from " + volume, raised > volume);
        // The percentage is volume * 100 / max with integer division, padded to three digits: 8 of
        // 15 gives 53 and shows " 53 %".
        assertEquals(String.format("%3d %%", raised * 100 / maxVolume()), text(player, R.id.tv_percentage));
        // Lifting the finger hides the panel again.
        touch(player, MotionEvent.ACTION_UP, 0.75f, 0.3f);
        assertEquals(View.GONE, player.findViewById(R.id.lyt_volume_brightness).getVisibility());

        // The same swipe on the left half sets the window's own brightness, which must now be
        // above 0.
        verticalSwipe(0.25f);
        assertEquals(View.VISIBLE, player.findViewById(R.id.lyt_prg_brightness).getVisibility());
        float brightness = player.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 0);
        // Brightness is a fraction of 1 rounded to a percent, so 0.4 shows " 40 %".
        assertEquals(String.format("%3d %%", Math.round(brightness * 100)), text(player, R.id.tv_percentage));
        touch(player, MotionEvent.ACTION_UP, 0.25f, 0.3f);
    }

    @Test
    public void aPinchStepsTheResizeModeOfThePicture() {
        ResizeableSurfaceView surface = player.findViewById(R.id.sv_video);
        // Fingers spreading from 40 px to 160 px apart store ResizeMode.ZOOM_IN, which is fill.
        // The 1000 by 1000 measure then keeps the height and overflows the width.
        pinch(40, 160);
        assertEquals(ResizeableSurfaceView.ResizeMode.ZOOM_IN, prefs.getScreenResize());
        surface.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(1777, surface.getMeasuredWidth());
        assertEquals(1000, surface.getMeasuredHeight());
        // Closing from 160 px to 40 px stores ZOOM_OUT, which is best fit; it keeps the width and
        // leaves bars above and below.
        pinch(160, 40);
        assertEquals(ResizeableSurfaceView.ResizeMode.ZOOM_OUT, prefs.getScreenResize());
        surface.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(1000, surface.getMeasuredWidth());
        assertEquals(562, surface.getMeasuredHeight());
    }

    @Test
    public void theOptionsStripCyclesAndRemembersEachOptionWithItsLabel() {
        // The strip appears only after the button press, hence the wait before its rows are used.
        player.findViewById(R.id.ibn_more_options).performClick();
        RecyclerView options = player.findViewById(R.id.rv_options);
        assertTrue(TestDevice.waitFor(() -> options.getVisibility() == View.VISIBLE));

        // Options are picked by adapter position, not in order. Each tap's toast names the new
        // state, and the matching preference, player volume, overlay color or requested
        // orientation is checked right after.
        assertEquals("Volume muted", option(options, 7));
        assertTrue(prefs.isMuteVolume());
        assertEquals(0f, shadowOf(service.getMediaPlayer()).getLeftVolume(), 0f);
        assertEquals("Night mode enabled", option(options, 5));
        assertTrue(prefs.isNightMode());
        assertTrue(((ColorDrawable) player.findViewById(R.id.v_night_mode).getBackground()).getColor() != Color.TRANSPARENT);
        assertEquals("Loop Single", option(options, 2));
        assertEquals(2, prefs.getRepeatMode());
        assertEquals("Fill Screen", option(options, 1));
        assertEquals(1, prefs.getScreenResize());
        ResizeableSurfaceView surface = player.findViewById(R.id.sv_video);
        surface.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(1777, surface.getMeasuredWidth());
        assertEquals("Portrait Lock", option(options, 0));
        assertEquals(1, prefs.getScreenRotation());
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, the lock this option applies.
        assertEquals(1, player.getRequestedOrientation());
        assertEquals("Coming Soon ;)", option(options, 6));
        assertEquals("Coming Soon ;)", option(options, 3));
        assertEquals("Background play enabled", option(options, 4));
        assertTrue(prefs.isBackgroundMode());
    }

    @Test
    public void theOverflowMenuSetsRepeatModesAndBackgroundPlayLeavesWhileTheServicePlaysOn() {
        // The array order is the stored repeat mode: choosing the item at index n must store mode
        // n, so shuffle is 0 and loop all is 4.
        int[] items = {R.id.action_shuffle, R.id.action_play_single, R.id.action_loop_single, R.id.action_play_all, R.id.action_loop_all};
        for (int mode = 0; mode < items.length; mode++) {
            chooseMenuItem(items[mode]);
            assertEquals(mode, prefs.getRepeatMode());
        }
        chooseMenuItem(R.id.action_popup_play);
        assertEquals("Coming Soon ;)", ShadowToast.getTextOfLatestToast());

        chooseMenuItem(R.id.action_background_play);
        assertTrue(prefs.isBackgroundMode());
        // After background play is chosen, the activity must be finishing within 600 ms of idle
        // time while the service keeps playing.
        TestDevice.idle(600);
        assertTrue(player.isFinishing());
        assertTrue(service.isPlaying());
    }

    @Test
    public void shareOffersTheFilesUriInAChooser() {
        // Sharing starts a media scan of the file's path, and the chooser is checked once the scan
        // result with a content uri is delivered.
        chooseMenuItem(R.id.action_share);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first));
        // the host's scanner reports the file's content uri back
        new MediaScanListener(player).onScanCompleted(first, contentUri(first));
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND intent whose stream is the scanned content uri.
        assertEquals(contentUri(first), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsRowsAndPlaysTheNextOrCloses() {
        // Mode 4 is loop all, so a next item exists after the deletion.
        prefs.setRepeatMode(4);
        // The content uri's last segment is the media row id, used later to check that the row is
        // gone.
        long id = Long.parseLong(contentUri(first).getLastPathSegment());
        chooseMenuItem(R.id.action_delete);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().contains("first.mp4"));
        // Confirming deletes the file from disk and its row. The service then moves on to
        // second.mp4, and the shown title follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(new File(first).exists());
        assertNull(new MediaDao(player).getMediaById(id));
        assertTrue(TestDevice.waitFor(() -> service.isPlaying() && "second.mp4".equals(service.getCurrentTrack().getTitle())));
        assertEquals("second.mp4", text(player, R.id.tv_title));

        // with a single item played, nothing follows: the player closes
        prefs.setRepeatMode(1);
        chooseMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void detailsShowTheItemsNameAndPath() {
        // The details dialog text must hold both the file name and its full path.
        chooseMenuItem(R.id.action_details);
        String shown = TestDevice.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("first.mp4"));
        assertTrue(shown, shown.contains(first));
    }

    // --- helpers ---

    /** Down on one half, then up the screen past the 100 px threshold, finger kept down. */
    private void verticalSwipe(float x) {
        touch(player, MotionEvent.ACTION_DOWN, x, 0.7f);
        for (int i = 1; i <= 10; i++) {
            touch(player, MotionEvent.ACTION_MOVE, x, 0.7f - 0.04f * i);
        }
    }

    /**
     * The highest index of the music stream, which is the divisor of the shown percentage.
     */
    private int maxVolume() {
        return ((android.media.AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
    }

    /** Two fingers on the screen moving from one distance apart to another. */
    private void pinch(float fromDistance, float toDistance) {
        // Both fingers stay on a horizontal line through the screen's center, placed symmetrically
        // around it.
        int w = player.getResources().getDisplayMetrics().widthPixels;
        int h = player.getResources().getDisplayMetrics().heightPixels;
        float cx = w / 2f;
        float cy = h / 2f;
        long down = SystemClock.uptimeMillis();
        // The first finger goes down alone at the left point, then the second joins. The pointer
        // index shifted into the action marks index 1 as the pointer going down or up.
        player.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx - fromDistance / 2, cy, 0));
        player.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromDistance));
        // Four equal steps: from 40 to 160, the distances are 70, 100, 130 and 160, with a short
        // idle before each move.
        for (int i = 1; i <= 4; i++) {
            TestDevice.idle(10);
            player.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, cx, cy, fromDistance + (toDistance - fromDistance) * i / 4));
        }
        player.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toDistance));
        // The remaining finger's ACTION_UP ends the gesture, so the next pinch starts fresh.
        player.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cx - toDistance / 2, cy, 0));
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 placed distance / 2 left and right of the
     * center; a distance of 40 around x = 540 puts them at 520 and 560.
     */
    private static MotionEvent twoFingers(long down, int action, float cx, float cy, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -distance / 2 : distance / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state, button state, x and y precision, device id, edge
        // flags, source and flags.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps the option's icon in the strip and gives the toast it showed. */
    private static String option(RecyclerView options, int key) {
        // Scrolling first binds the row at that position, since findViewHolderForAdapterPosition
        // returns null for a row with no view.
        options.scrollToPosition(key);
        TestDevice.rows(options);
        clickable(options.findViewHolderForAdapterPosition(key).itemView).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the overflow menu and picks the item in the popup's list, as a finger would. */
    private void chooseMenuItem(int itemId) {
        // The menu opens as a popup in its own window rather than in the activity's view tree, so
        // every root the window manager holds is searched.
        player.findViewById(R.id.ibn_menu).performClick();
        TestDevice.idle(10);
        ListView list = null;
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(player.getWindowManager())).getViews()) {
            // Only a shown ListView counts, and the last one found wins if several windows hold
            // one.
            ListView found = (ListView) TestDevice.find(root, v -> v instanceof ListView && v.isShown());
            if (found != null) {
                list = found;
            }
        }
        assertTrue("the menu shows", list != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by menu id. performItemClick is given the item's view, position
            // and id, as the popup itself would pass them.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                TestDevice.idle(10);
                return;
            }
        }
        // Reaching here means the menu had no item with that id.
        throw new AssertionError("no menu item " + itemId);
    }
}
