/*
 * Bound media service that plays one MediaItem at a time with MediaPlayer and takes commands from
 * a bound client through LocalBinder, from a media session and from notification buttons sent as
 * broadcasts. playTrack records the item and prepares a player, and initMediaSession is registered
 * as its prepared listener; it builds the session and starts playback. When a track completes,
 * onTrackCompleted uses the repeat mode to pick a random track, stop, loop or advance. play and
 * pause take and give up audio focus and refresh the notification, which keeps the service in the
 * foreground while playing. On skip, stop and completion, the position, volume and brightness are
 * saved through MediaDao.
 */
package uk.hd.video.player.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

import uk.hd.video.player.Activities.MainActivity;
import uk.hd.video.player.Activities.PlayerActivity;
import uk.hd.video.player.R;
import uk.hd.video.player.constants.DisplayMode;
import uk.hd.video.player.constants.PlaybackState;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.model.Chapter;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.PlaylistManager;
import uk.hd.video.player.util.DeviceCapabilities;
import uk.hd.video.player.util.VolumeUtils;
import uk.hd.video.player.preferences.DefaultPreferences;
import uk.hd.video.player.preferences.PlayerPreferences;

public class PlayerService extends MediaBrowserServiceCompat {
    private ActionReceiver actionReceiver;
    private AudioManager audioManager;
    /**
     * On regaining focus, playback resumes only when a player exists, no track transition is
     * running, pausedByFocus is clear and resumeOnFocus is set. The loss cases call pause(false),
     * which leaves pausedByFocus false.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mediaPlayer != null && !transitioning && !pausedByFocus && resumeOnFocus) {
                        play();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // Pause any playback when losing focus
                    pause(false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Pause any playback when losing focus
                    pause(false);
                    break;

                // Ducking is ignored, so playback continues unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    };
    /**
     * Media player instance used for playback
     */
    private MediaPlayer mediaPlayer;
    /**
     * Storage for saving playback progress
     */
    private MediaDao progressStore;

    /**
     * Current index of the currently playing item in the playlist
     */
    private int currentIndex;
    /**
     * Whether the current item has finished and the next step is being handled
     */
    private boolean transitioning;

    /**
     * Current playback state (playing vs paused)
     */
    private int playbackState = PlaybackState.STOPPED;
    /**
     * The default Android media session (through the support library)
     */
    private MediaSessionCompat mediaSession;

    /**
     * The application's playback settings
     */
    private DefaultPreferences settings;
    /**
     * Player state such as repeat mode, background mode and muting
     */
    PlayerPreferences stateMonitor;

    /**
     * Set when play is granted focus and cleared only when abandonAudioFocus succeeds; play asks
     * for focus only while this is false.
     */
    private boolean hasAudioFocus;
    /**
     * Read only in the focus-gain branch; playback resumes there only while this is true.
     */
    private boolean resumeOnFocus;

    /**
     * pause sets this to its manual flag, pauseForFocusLoss sets it to true and play clears it.
     * While it is true, a focus gain does not restart playback.
     */
    private boolean pausedByFocus;
    /**
     * Binder handed out to bound clients
     */
    private LocalBinder binder = new LocalBinder();
    private NotificationManager notificationManager;
    private MessageHandler handler;
    /**
     * When true, skip does not move through the playlist. The start-player action then passes the
     * current track's Uri and a launched-from-service flag to PlayerActivity.
     */
    private boolean fromService;
    /**
     * The Uri that prepareMediaPlayer hands to MediaPlayer.create; playTrack and skip set it from
     * the chosen MediaItem.
     */
    private Uri currentUri;
    private MediaItem currentTrack;
    private PlayerListener listener;
    /**
     * The when value of the FULL notification. It is stamped on the first build after a reset and
     * set back to 0 by cancelNotification.
     */
    private long notificationStartTime;
    /**
     * List taken from PlaylistManager in playTrack; skip and saveProgress index into it with
     * currentIndex.
     */
    private List<MediaItem> playlist;

    /**
     * Optional; while it is null, the saved brightness is -1.
     */
    private BrightnessProvider brightnessProvider;

    /**
     * Sets up system services, the notification channel (on Android O and later), the stores and
     * the receiver for notification buttons. The channel id matches the one buildNotification
     * passes to NotificationCompat.Builder. The receiver is unregistered in onDestroy.
     */
    @Override
    public void onCreate() {
        handler = new MessageHandler(getMainLooper(), this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("uk.adevstudio.hd.video.player4k",
                    "Player Service Channel", NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }
        progressStore = new MediaDao(getApplicationContext());
        settings = new DefaultPreferences(this);
        stateMonitor = new PlayerPreferences(this);
        actionReceiver = new ActionReceiver();
        // Each action here has a matching case in ActionReceiver and is sent by PendingIntents
        // from createPendingIntent.
        IntentFilter filter = new IntentFilter();
        filter.addAction("uk.adevstudio.hd.video.player4k.action_start_player");
        filter.addAction("uk.adevstudio.hd.video.player4k.action_play");
        filter.addAction("uk.adevstudio.hd.video.player4k.action_next");
        filter.addAction("uk.adevstudio.hd.video.player4k.action_previous");
        filter.addAction("uk.adevstudio.hd.video.player4k.action_forward");
        filter.addAction("uk.adevstudio.hd.video.player4k.action_backward");
        filter.addAction("uk.adevstudio.hd.video.player4k.action_close");
        registerReceiver(actionReceiver, filter);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            MediaButtonReceiver.handleIntent(mediaSession, intent);
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public final void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Browsing is not offered, so every parent id gets a null child list.
        result.sendResult((List<MediaBrowserCompat.MediaItem>) null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Mute and background mode are cleared so the next start begins with both off. The player
        // and the media session are released here.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaSession != null)
            mediaSession.release();
        stateMonitor.setMuteVolume(false);
        stateMonitor.setBackgroundMode(false);
        PlaylistManager.release();
        cancelNotification();
        releaseAudioFocus();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(actionReceiver);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The listener gets onTrackChanged when a new track is playing, onPlaybackPreparing before a
     * track is replaced or released, and onPlaybackReady once completion handling ends.
     */
    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public final void setBrightnessProvider(BrightnessProvider brightnessProvider) {
        this.brightnessProvider = brightnessProvider;
    }

    /**
     * Always reports 0; nothing in this class tracks buffering.
     */
    public static int getBufferPercentage() {
        return 0;
    }

    /**
     * Used as the MediaPlayer error listener's result. Returning true marks the error as handled,
     * so MediaPlayer does not go on to call the completion listener.
     */
    static final boolean isErrorHandled() {
        return true;
    }

    static final void noop() {
    }

    @Override
    public final MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // A null root refuses every media browser connection.
        return null;
    }

    /**
     * Releases audio focus
     */
    private void releaseAudioFocus() {
        // If the system refuses to abandon focus, hasAudioFocus stays true, and play then skips
        // its focus request.
        if (audioManager != null) {
            int result = audioManager.abandonAudioFocus(audioFocusListener);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = false;
            }
        }
    }

    /**
     * Releases the last session and builds a new one with callbacks each time it runs, then starts
     * playback. The listener hears of the track only if playback actually started.
     */
    final void initMediaSession() {
        if (mediaSession != null)
            mediaSession.release();
        mediaSession = new MediaSessionCompat(this, "uk.adevstudio.hd.video.player4k");
        mediaSession.setSessionActivity(createPendingIntent("uk.adevstudio.hd.video.player4k.action_start_player"));
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Advertises the actions that controllers may send; the callback below handles play,
        // pause, stop, both skips and seek.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO).build());
        mediaSession.setActive(true);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPause() {
                pause(true);
            }

            // Stop pauses and rewinds to 0 but keeps the player, so a later onPlay resumes from
            // the start.
            @Override
            public void onStop() {
                pause(true);
                seekTo(0);
            }
            @Override
            public void onPlay() {
                play();
            }

            // Repeat mode 0 makes both next and previous pick a random track, as in the
            // notification actions.
            @Override
            public void onSkipToNext() {
                if (stateMonitor.getRepeatMode() == 0) {
                    skip(SkipMode.SHUFFLE, false);
                } else {
                    skip(SkipMode.NEXT, false);
                }
            }

            @Override
            public void onSeekTo(long pos) {
                seekTo((int) pos);
            }

            @Override
            public void onSkipToPrevious() {
                if (stateMonitor.getRepeatMode() == 0) {
                    skip(SkipMode.SHUFFLE, false);
                } else {
                    skip(SkipMode.PREVIOUS, false);
                }
            }

        });
        // This method is registered as the player's prepared listener, so play acts on the freshly
        // created player. onTrackChanged is sent only if start actually left it playing.
        play();
        if (listener != null) {
            if (isPlaying()) {
                listener.onTrackChanged(currentIndex, currentTrack);
            }
        }
    }

    /**
     * Sets the index, item and Uri, and takes the playlist from PlaylistManager, before
     * prepareMediaPlayer uses them.
     */
    public final void playTrack(int index, MediaItem mediaItem) {
        currentIndex = index;
        currentTrack = mediaItem;
        currentUri = mediaItem.getUri();
        playlist = PlaylistManager.getInstance().getItems();
        prepareMediaPlayer();
    }

    private void prepareMediaPlayer() {
        // The old player is reset and released before being replaced.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        try {
            // MediaPlayer.create returns null when it cannot prepare the Uri. mediaPlayer is then
            // null, no listeners are set, and later control calls do nothing.
            mediaPlayer = MediaPlayer.create(PlayerService.this, currentUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(mp -> initMediaSession());
            // Completion drives the repeat-mode handling in onTrackCompleted.
            mediaPlayer.setOnCompletionListener(mp -> onTrackCompleted());
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> noop());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> isErrorHandled());
        }
    }
    /**
     * Asks for focus only while it is not held. Playback still starts when the request is refused.
     */
    public final void play() {
        if (mediaPlayer != null) {
            if (audioManager != null) {
                if (!hasAudioFocus) {
                    int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        hasAudioFocus = true;
                    }
                }
            }
            // Ask the Samsung music player to pause
            if (hasAudioFocus && !hasAudioFocus && audioManager != null) {
                if (audioManager.isMusicActive()) {
                    Intent i = new Intent("com.sec.android.app.music.musicservicecommand");
                    i.putExtra("command", "pause");
                    sendBroadcast(i);
                }
            }
            // Starting clears transitioning and pausedByFocus, so a later focus gain may resume
            // again.
            mediaPlayer.start();
            // Runs after start, so isPlaying() is already true and updateNotification moves the
            // service into the foreground.
            updateNotification();
            transitioning = false;
            pausedByFocus = false;
        }
    }

    /**
     * Does nothing unless the player is playing. The notification refresh drops foreground status.
     * Session and notification pauses pass true, which blocks resume on focus gain; focus-loss
     * pauses pass false.
     */
    public final void pause(boolean manual) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                releaseAudioFocus();
                updateNotification();
                pausedByFocus = manual;
            }
        }
    }

    /**
     * autoFinished is handed to saveProgress, so a finished track is saved with its full duration.
     * With fromService set: previous on a playing track past 5000 ms rewinds; otherwise progress
     * is saved, and playback stops if no listener is attached.
     */
    public final void skip(int direction, boolean autoFinished) {
        if (fromService) {
            if (direction == SkipMode.PREVIOUS && isPlaying() && getPosition() > 5000) {
                this.seekTo(0);
                return;
            }
            saveProgress(autoFinished);
            if (listener == null) {
                stop();
            }
            return;
        }
        // Example: with a playlist of 3 and currentIndex 2, NEXT finds that 3 is not below 3.
        // Repeat mode 4 then wraps to 0; any other mode leaves skipped false and the track
        // unchanged.
        int index = currentIndex;
        if (playlist != null) {
            saveProgress(autoFinished);
            if (listener != null) {
                listener.onPlaybackPreparing();
            }
            boolean skipped = true;
            switch (direction) {
                case SkipMode.PREVIOUS:
                    // PREVIOUS rewinds a track that is playing past 5000 ms. Otherwise it moves
                    // back one entry, and at index 0 nothing changes.
                    if (isPlaying() && getPosition() > 5000) {
                        this.seekTo(0);
                        skipped = false;
                    } else if (index - 1 >= 0) {
                        index--;
                    } else {
                        skipped = false;
                    }
                    break;
                case SkipMode.NEXT:
                    if (index + 1 < playlist.size()) {
                        index++;
                    } else if (stateMonitor.getRepeatMode() == 4) {
                        // Wrap around to the first item
                        index = 0;
                    } else {
                        skipped = false;
                    }
                    break;
                case SkipMode.SHUFFLE:
                    // SHUFFLE may pick the current index again, which reloads the same track. An
                    // empty playlist makes nextInt throw IllegalArgumentException.
                    index = new Random().nextInt(playlist.size());
                    break;
                default:
                    skipped = false;
                    break;
            }
            // Only a real move replaces the player, although onPlaybackPreparing has already been
            // sent in every case.
            if (skipped) {
                currentIndex = index;
                currentTrack = playlist.get(currentIndex);
                currentUri = currentTrack.getUri();
                prepareMediaPlayer();
            }
        } else if (direction == SkipMode.PREVIOUS && getPosition() > 5000) {
            this.seekTo(0);
        }
    }

    /**
     * Saves progress when the track has a path and tells the listener, then releases the player,
     * focus and notification and clears currentTrack. Background mode is cleared even when no
     * player exists.
     */
    public final void stop() {
        if (mediaPlayer != null) {
            if (currentTrack.getPath() != null) {
                saveProgress(false);
            }
            if (listener != null) {
                listener.onPlaybackPreparing();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            releaseAudioFocus();
            cancelNotification();
            currentTrack = null;
            mediaPlayer = null;
        }
        stateMonitor.setBackgroundMode(false);
    }

    public final void seekTo(int time) {
        if (mediaPlayer != null) {
            // The position is in milliseconds; without a player the call is ignored.
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * Writes a Chapter of path, position, volume and brightness to MediaDao, then attaches it to
     * the playlist entry. For example, a 90000 ms track that finished stores 90000, while a skip
     * at 30000 ms stores 30000. With remember-media-settings off, volume and brightness are stored
     * as -1.
     */
    public final void saveProgress(boolean completed) {
        if (currentTrack == null)
            return;
        boolean sticky = settings.isRememberMediaSettings();
        Chapter state = new Chapter(
                currentTrack.getPath(),
                completed ? (int) currentTrack.getDuration() : getPosition(),
                sticky ? VolumeUtils.getMusicVolume(this) : -1.0f,
                sticky && brightnessProvider != null ? brightnessProvider.getBrightness() : -1.0f);
        progressStore.saveState(state);
        // The entry is updated only when the playlist is non-empty and currentIndex is neither -1
        // nor at or past the end.
        if (playlist != null && !playlist.isEmpty() && currentIndex != -1) {
            if (currentIndex < playlist.size()) {
                playlist.get(currentIndex).setState(state);
            }
        }
    }

    public final void mute() {
        if (mediaPlayer != null) {
            // Volume 0 silences playback and unmute restores 1.0. Both values lie in the 0 to 1
            // range.
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    public final void unmute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Like pause, but it leaves the notification as it is and always sets pausedByFocus, so a
     * later focus gain does not resume.
     */
    public final void pauseForFocusLoss(boolean audioFocusLossTransient) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                releaseAudioFocus();
                pausedByFocus = true;
            }
        }
    }

    /**
     * Duration in milliseconds, or 0 without a player; getPosition follows the same rule.
     */
    public final int getDuration() {
        if (mediaPlayer != null)
            return mediaPlayer.getDuration();
        else
            return 0;
    }

    public final int getPosition() {
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final MediaItem getCurrentTrack() {
        return currentTrack;
    }

    public final List<MediaItem> getPlaylist() {
        return playlist;
    }

    public final MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * True while the playback state is STOPPED: before the first notification update and after
     * cancelNotification.
     */
    public final boolean isStopped() {
        return playbackState == PlaybackState.STOPPED;
    }

    public final boolean isTransitioning() {
        return transitioning;
    }

    public final boolean isPausedByFocus() {
        return pausedByFocus;
    }

    public final void setFromService(boolean fromService) {
        this.fromService = fromService;
    }

    public interface PlayerListener {

        /**
         * Sent from initMediaSession, only when the newly prepared player is playing.
         */
        void onTrackChanged(int currentIndex, MediaItem currentTrack);

        /**
         * Sent before a skip, stop or completion replaces or releases the player.
         */
        void onPlaybackPreparing();

        /**
         * Sent at the end of onTrackCompleted, after the next step has been started.
         */
        void onPlaybackReady();

    }

    /**
     * Interface that provides PlayerService with the ability to fetch the current brightness
     */
    public interface BrightnessProvider {

        /**
         * Fetches the brightness that should be saved
         */
        float getBrightness();

    }

    /**
     * Gives bound clients access to the service
     */
    public final class LocalBinder extends Binder {

        /**
         * Returns the service object itself, so a client bound in the same process can call its
         * methods directly.
         */
        public final PlayerService getService() {
            return PlayerService.this;
        }

    }

    /**
     * Holds the service through a WeakReference so that queued messages do not keep it alive.
     * handleMessage ignores every message code.
     */
    private final class MessageHandler extends Handler {

        private WeakReference<PlayerService> serviceRef;

        MessageHandler(Looper looper, PlayerService service) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerService service = serviceRef.get();
            switch (msg.what) {
                default:
                    break;
            }
        }

    }

    /**
     * Int constants for skip's direction. Any other value only saves progress and notifies the
     * listener.
     */
    public static final class SkipMode {

        public static final int PREVIOUS = 1;
        public static final int NEXT = 2;
        public static final int SHUFFLE = 3;
        private static final int[] VALUES = new int[]{PREVIOUS, NEXT, SHUFFLE};

        protected SkipMode() {
        }

        /**
         * Returns a copy, so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

    }

    /**
     * Handles the broadcasts sent by notification buttons, the session activity and the
     * notification's delete intent.
     */
    public final class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "uk.adevstudio.hd.video.player4k.action_start_player":
                        stateMonitor.setMuteVolume(false);
                        unmute();
                        // The activity is launched unless PlayerActivity.lifecycleState equals 2.
                        // The bundle carries the current index and, for service-started playback,
                        // the track Uri.
                        if (PlayerActivity.lifecycleState != 2) {
                            Intent intent1 = new Intent(context, PlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("media_index", currentIndex);
                            if (fromService) {
                                intent1.setData(currentTrack.getUri());
                                bundle.putBoolean("launched_from_service", true);
                            }
                            intent1.putExtra("intent_bundle", bundle);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(intent1);
                        }
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_play":
                        if (!isPlaying()) {
                            play();
                        } else {
                            pause(true);
                        }
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_next":
                        if (stateMonitor.getRepeatMode() == 0) {
                            skip(SkipMode.SHUFFLE, false);
                        } else {
                            skip(SkipMode.NEXT, false);
                        }
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_previous":
                        if (stateMonitor.getRepeatMode() == 0) {
                            skip(SkipMode.SHUFFLE, false);
                        } else {
                            skip(SkipMode.PREVIOUS, false);
                        }
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_backward":
                        // Example: at 7000 ms, backward seeks to 0; at 25000 ms, it seeks to
                        // 15000.
                        PlayerService.this.seekTo(getPosition() - 10000 > 0 ? (getPosition() - 10000) : 0);
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_forward":
                        // Forward stops at the duration: at 55000 ms of a 60000 ms track, it seeks
                        // to 60000.
                        PlayerService.this.seekTo(getPosition() + 10000 < getDuration() ? getPosition() + 10000 : getDuration());
                        break;
                    case "uk.adevstudio.hd.video.player4k.action_close":
                        // Stops fully only when both activities report lifecycleState -1.
                        // Otherwise it pauses and removes the notification, which also runs when
                        // the user swipes the notification away.
                        if (PlayerActivity.lifecycleState == -1 && MainActivity.lifecycleState == -1) {
                            stop();
                        } else {
                            pause(true);
                            cancelNotification();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Repeat modes: 0 random, 1 stop, 2 loop, 3 and 4 next (4 also wraps at the end). Modes 0 to 2
     * save completed progress here; modes 3 and 4 leave it to skip(NEXT, true). transitioning
     * stays set until play clears it, which blocks resume on focus gain.
     */
    final void onTrackCompleted() {
        transitioning = true;
        updateNotification();
        if (stateMonitor.getRepeatMode() == 0 ||
                stateMonitor.getRepeatMode() == 1 ||
                stateMonitor.getRepeatMode() == 2) {
            saveProgress(true);
            if (listener != null) {
                listener.onPlaybackPreparing();
            }
        }
        switch (stateMonitor.getRepeatMode()) {
            case 0: // Random track
                skip(SkipMode.SHUFFLE, true);
                break;

            case 1: // Stop
                stop();
                break;

            case 2: // Loop track
                // prepareMediaPlayer reuses currentUri, so the same track is loaded again.
                prepareMediaPlayer();
                break;

            case 3:
            case 4: // Next track
                skip(SkipMode.NEXT, true);
                break;

            default:
                break;
        }
        if (listener != null) {
            listener.onPlaybackReady();
        }
    }


    /**
     * SIMPLE gives a title and text that open the player. FULL adds custom collapsed and expanded
     * layouts whose buttons fire the ActionReceiver broadcasts. silent only decides whether a FULL
     * notification is ongoing.
     */
    private Notification buildNotification(int mode, boolean silent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "uk.adevstudio.hd.video.player4k");
        int drawable = R.drawable.ic_play;
        builder.setSmallIcon(R.drawable.ic_play);
        if (mode == DisplayMode.SIMPLE) {
            // Base notification
            builder
                    .setContentIntent(createPendingIntent("uk.adevstudio.hd.video.player4k.action_start_player"))
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(currentTrack.getTitle());
        } else if (mode == DisplayMode.FULL) {
            // Media controls
            RemoteViews collapseView = new RemoteViews(getPackageName(), R.layout.notification_small_player);
            RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_large_player);
            Bitmap bitmap = null;
            try {
                // Any failure to load the thumbnail falls back to the default audio icon below.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(String.valueOf(currentTrack.getThumbnailUri())));
            } catch (Exception ignore) {
            }
            if (bitmap == null) {
                collapseView.setImageViewResource(R.id.iv_thumb, R.drawable.ic_default_audio);
                expandedView.setImageViewResource(R.id.iv_thumb, R.drawable.ic_default_audio);
            } else {
                collapseView.setImageViewBitmap(R.id.iv_thumb, bitmap);
                expandedView.setImageViewBitmap(R.id.iv_thumb, bitmap);
            }

            if (notificationStartTime == 0) {
                notificationStartTime = System.currentTimeMillis();
            }
            // The play/pause button shows the pause icon while playing and the play icon
            // otherwise.
            if (isPlaying()) {
                drawable = R.drawable.ic_pause;
            }
            collapseView.setImageViewResource(R.id.ibn_play_pause, drawable);
            collapseView.setTextViewText(R.id.tv_title, currentTrack.getTitle());
            collapseView.setOnClickPendingIntent(R.id.ibn_play_pause, createPendingIntent("uk.adevstudio.hd.video.player4k.action_play"));
            collapseView.setOnClickPendingIntent(R.id.ibn_next, createPendingIntent("uk.adevstudio.hd.video.player4k.action_next"));
            collapseView.setOnClickPendingIntent(R.id.ibn_previous, createPendingIntent("uk.adevstudio.hd.video.player4k.action_previous"));
            expandedView.setImageViewResource(R.id.ibn_play_pause, drawable);
            expandedView.setTextViewText(R.id.tv_title, currentTrack.getTitle());
            expandedView.setTextViewText(R.id.tv_description, currentTrack.getTitle());
            expandedView.setOnClickPendingIntent(R.id.ibn_play_pause, createPendingIntent("uk.adevstudio.hd.video.player4k.action_play"));
            expandedView.setOnClickPendingIntent(R.id.ibn_next, createPendingIntent("uk.adevstudio.hd.video.player4k.action_next"));
            expandedView.setOnClickPendingIntent(R.id.ibn_previous, createPendingIntent("uk.adevstudio.hd.video.player4k.action_previous"));
            expandedView.setOnClickPendingIntent(R.id.ibn_forward, createPendingIntent("uk.adevstudio.hd.video.player4k.action_forward"));
            expandedView.setOnClickPendingIntent(R.id.ibn_backward, createPendingIntent("uk.adevstudio.hd.video.player4k.action_backward"));
            expandedView.setOnClickPendingIntent(R.id.ibn_close, createPendingIntent("uk.adevstudio.hd.video.player4k.action_close"));

            builder.setContentTitle(currentTrack.getTitle())
                    .setContentText(currentTrack.getTitle())
                    .setAutoCancel(false)
                    .setOngoing(!silent)
                    .setCustomContentView(collapseView)
                    .setCustomBigContentView(expandedView)
                    .setWhen(notificationStartTime)
                    .setContentIntent(createPendingIntent("uk.adevstudio.hd.video.player4k.action_start_player"))
                    .setDeleteIntent(createPendingIntent("uk.adevstudio.hd.video.player4k.action_close"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Hides the timestamp that setWhen supplies.
                builder.setShowWhen(false);
            }
            if (DeviceCapabilities.supportsMediaStyle()) {
                // Add media style bound to the session
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setStyle(
                        new android.support.v4.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()));
            }
        }
        return builder.build();
    }


    /**
     * Maps isPlaying to PLAYING or PAUSED. Leaving PLAYING drops foreground status but keeps the
     * notification. While playing, the service is in the foreground with FULL in background mode
     * and SIMPLE otherwise. When paused, background mode shows a dismissible FULL notification;
     * otherwise the notification is cancelled.
     */
    public final void updateNotification() {
        int newState = isPlaying() ? PlaybackState.PLAYING : PlaybackState.PAUSED;
        if (playbackState != newState && playbackState == PlaybackState.PLAYING) {
            stopForeground(false);
        }
        // The service's hashCode is the notification id, so updates and cancelNotification address
        // the same notification.
        int id = hashCode();
        if (newState == PlaybackState.PLAYING) {
            // Keep the service in the foreground while playing
            startForeground(id, buildNotification(stateMonitor.isBackgroundMode() ? DisplayMode.FULL : DisplayMode.SIMPLE, false));
        } else if (stateMonitor.isBackgroundMode()) {
            notificationManager.notify(id, buildNotification(DisplayMode.FULL, true));
        } else {
            cancelNotification();
        }

        playbackState = newState;
    }

    public final void cancelNotification() {
        // Drops foreground status and removes the notification, and resets the start time and
        // state so isStopped reports true.
        stopForeground(true);
        notificationManager.cancel(hashCode());
        notificationStartTime = 0;
        playbackState = PlaybackState.STOPPED;

    }

    private PendingIntent createPendingIntent(String action) {
        // Uses request code 0 with FLAG_UPDATE_CURRENT. The intents differ only by action, so each
        // action gets its own PendingIntent.
        return PendingIntent.getBroadcast(this, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
