/*
 * Exercises PlayerService directly, without an activity, on three seeded 60-second clips. setUp
 * builds and creates the service through Robolectric, queries the media store and hands the
 * resulting list to PlaylistManager. Each test then drives the service through play, finishItem,
 * notification clicks, media buttons or audio focus, idling the main looper after each step before
 * asserting. Media buttons and transport calls go through sessionCall, which reads the service's
 * private mediaSession by reflection and invokes its callback stub as the system would.
 */
package uk.hd.video.player;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.media.session.MediaSession;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import uk.hd.video.player.Activities.PlayerActivity;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.library.MediaStoreQuery;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.PlaylistManager;
import uk.hd.video.player.preferences.PlayerPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback service on its own: what happens at the end of an item, the notification, media buttons and audio focus. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private static final int DURATION = 60000;

    private Application app;
    private PlayerService service;
    private List<MediaItem> playlist;
    /**
     * Preferences the service acts on for repeat and background mode; tests change them between
     * steps and the next item change follows the new value.
     */
    private PlayerPreferences player;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        ShadowChoreographer.setPaused(true);
        DeviceMediaStore.install();
        TestDevice.grantStorage();
        app = RuntimeEnvironment.getApplication();
        TestDevice.addMedia("Clips", "first.mp4", "video/mp4", new byte[100], DURATION);
        TestDevice.addMedia("Clips", "second.mp4", "video/mp4", new byte[100], DURATION);
        TestDevice.addMedia("Clips", "third.mp4", "video/mp4", new byte[100], DURATION);
        service = Robolectric.buildService(PlayerService.class).create().get();
        playlist = new MediaStoreQuery(app).queryAll();
        PlaylistManager.getInstance();
        PlaylistManager.setItems(playlist);
        player = new PlayerPreferences(app);
    }

    @Test
    public void endOfAnItemFollowsTheRepeatMode() {
        // With mode 4, finishing the last item (index 2) wraps to index 0 and keeps playing.
        player.setRepeatMode(4);
        play(2);
        finishItem();
        assertPlaying(0);

        // With mode 3, finishing item 0 moves on to item 1, but finishing the last item stays at
        // index 2 and stops.
        player.setRepeatMode(3);
        finishItem();
        assertPlaying(1);
        play(2);
        finishItem();
        assertEquals(2, service.getCurrentIndex());
        assertFalse(service.isPlaying());

        // Mode 2 replays the same item: finishing item 1 starts item 1 again.
        player.setRepeatMode(2);
        play(1);
        finishItem();
        assertPlaying(1);

        // Mode 0 keeps playing; the test checks only that the current track equals the playlist
        // entry at the current index, not which index it is.
        player.setRepeatMode(0);
        finishItem();
        assertTrue(service.isPlaying());
        assertEquals(playlist.get(service.getCurrentIndex()), service.getCurrentTrack());

        // Mode 1 stops after the item, clears the current track and removes every notification.
        player.setRepeatMode(1);
        finishItem();
        assertFalse(service.isPlaying());
        assertNull(service.getCurrentTrack());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void notificationShowsTheItemAndItsButtonsActOnPlayback() throws Exception {
        player.setBackgroundMode(true);
        play(0);
        // The notification's id is the service's hashCode; its small layout is inflated into a
        // throwaway FrameLayout to read the title and reach the buttons.
        Notification notification = shadowOf(notifications()).getNotification(service.hashCode());
        View small = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(playlist.get(0).getTitle(), ((TextView) small.findViewById(R.id.tv_title)).getText().toString());

        click(small, R.id.ibn_play_pause);
        assertFalse(service.isPlaying());
        click(small, R.id.ibn_play_pause);
        assertTrue(service.isPlaying());
        click(small, R.id.ibn_next);
        assertPlaying(1);
        click(small, R.id.ibn_previous);
        assertPlaying(0);

        // The large layout is read from the notification as posted after the item changes above.
        View large = shadowOf(notifications()).getNotification(service.hashCode()).bigContentView.apply(app, new FrameLayout(app));
        service.seekTo(20000);
        // Forward from 20000 must land exactly at 30000 and backward must return exactly to 20000,
        // with no tolerance.
        click(large, R.id.ibn_forward);
        assertEquals(30000, service.getPosition());
        click(large, R.id.ibn_backward);
        assertEquals(20000, service.getPosition());

        // Sending contentIntent and idling the main looper starts PlayerActivity, with media_index
        // 0 for the item now current.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getBundleExtra("intent_bundle").getInt("media_index"));

        // The close button stops playback, clears the current track and removes the notification.
        click(large, R.id.ibn_close);
        assertFalse(service.isPlaying());
        assertNull(service.getCurrentTrack());
        assertNull(shadowOf(notifications()).getNotification(service.hashCode()));
    }

    @Test
    public void mediaButtonsAndTransportControlsActOnPlayback() throws Exception {
        player.setRepeatMode(4);
        play(0);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.isPlaying());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying(1);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying(0);
        service.seekTo(30000);
        // Stop both pauses and resets the position: the seek to 30000 beforehand shows the
        // position going back to 0.
        mediaButton(KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(service.isPlaying());
        assertEquals(0, service.getPosition());

        // A seek arrives as the session callback's onSeekTo with a long, here 42000 ms, and the
        // service's position must follow it.
        sessionCall(session(), "onSeekTo", new Class<?>[]{long.class}, 42000L);
        assertEquals(42000, service.getPosition());
    }

    @Test
    public void losingAudioFocusPauses() {
        play(0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener of the last focus request is called with a full loss, as the audio system
        // would call it.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
    }

    @Test
    public void anItemChangeReleasesTheLastPlayerAndSessionAndTheItemWithItsProgressSerializes() throws Exception {
        play(0);
        // The first player and its session are captured before the skip so their state can be
        // checked once the service has moved on.
        MediaPlayer first = service.getMediaPlayer();
        MediaSessionCompat session = session();
        service.skip(PlayerService.SkipMode.NEXT, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(1);
        // The shadow's END state shows that the first MediaPlayer was released on the item change.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // A pause sent to the session captured before the skip must not reach playback.
        mediaButton(session, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue("the old session no longer acts", service.isPlaying());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round-tripping item 0 through Java serialization must keep its uri and the position its
        // state recorded while it played.
        new ObjectOutputStream(bytes).writeObject(playlist.get(0));
        MediaItem copy = (MediaItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(playlist.get(0).getUri(), copy.getUri());
        assertEquals(playlist.get(0).getState().getPosition(), copy.getState().getPosition());

        session = session();
        // After onDestroy, a media button sent to the last session must not restart playback, and
        // the shared PlaylistManager must hold no items.
        service.onDestroy();
        mediaButton(session, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertFalse(service.isPlaying());
        assertNull(PlaylistManager.getInstance().getItems());
    }

    /**
     * Reads the private mediaSession field by reflection, so each call returns the session the
     * service holds at that moment.
     */
    private MediaSessionCompat session() throws Exception {
        Field field = PlayerService.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        return (MediaSessionCompat) field.get(service);
    }

    /** Taps a button of the shown notification: the host sends the broadcast its PendingIntent holds. */
    private void click(View notificationView, int id) {
        notificationView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A media button as the host's media session service hands it to the active session. */
    private void mediaButton(int keyCode) throws Exception {
        mediaButton(session(), keyCode);
    }

    /**
     * Wraps the key code in an ACTION_DOWN KeyEvent inside an ACTION_MEDIA_BUTTON intent and
     * passes it to onMediaButton with an int 0 and a null ResultReceiver.
     */
    private void mediaButton(MediaSessionCompat to, int keyCode) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        sessionCall(to, "onMediaButton", new Class<?>[]{Intent.class, int.class, ResultReceiver.class}, intent, 0, null);
    }

    /**
     * Robolectric's session manager drops what controllers send, so the test plays the host's
     * media session service: it calls the session's callback stub as the system would.
     */
    private void sessionCall(MediaSessionCompat to, String method, Class<?>[] types, Object... args) throws Exception {
        MediaSession session = (MediaSession) to.getMediaSession();
        Field stubField = MediaSession.class.getDeclaredField("mCbStub");
        stubField.setAccessible(true);
        Object stub = stubField.get(session);
        // The stub's methods take three leading values before the callback's own arguments, so
        // both arrays are three longer: for onSeekTo the types become String, int, int, long and
        // the arguments "com.android.systemui", 0, 1000, 42000L.
        Class<?>[] allTypes = new Class<?>[types.length + 3];
        Object[] allArgs = new Object[args.length + 3];
        allTypes[0] = String.class;
        allTypes[1] = int.class;
        allTypes[2] = int.class;
        allArgs[0] = "com.android.systemui";
        allArgs[1] = 0;
        allArgs[2] = 1000;
        System.arraycopy(types, 0, allTypes, 3, types.length);
        System.arraycopy(args, 0, allArgs, 3, args.length);
        // getMethod matches parameter types exactly, so primitive classes such as long.class and
        // int.class must be passed, not their boxed forms.
        stub.getClass().getMethod(method, allTypes).invoke(stub, allArgs);
        // Idling afterwards runs whatever the callback posted to the main looper before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the item at this index, runs the main looper and asserts that it is current and
     * playing.
     */
    private void play(int index) {
        service.playTrack(index, playlist.get(index));
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(index);
    }

    /** Lets the host's player run to the end of the item. */
    private void finishItem() {
        // Advances the main looper's clock by what is left of the clip, for example 60000 - 5000 =
        // 55000 ms at position 5000; the idle that follows runs tasks that became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION - service.getPosition()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaying(int index) {
        assertEquals(index, service.getCurrentIndex());
        assertEquals(playlist.get(index).getPath(), service.getCurrentTrack().getPath());
        assertTrue("playing item " + index, service.isPlaying());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
