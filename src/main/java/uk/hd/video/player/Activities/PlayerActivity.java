/*
 * Full-screen media player screen that takes one item from an incoming content or file URI, or
 * from the shared playlist, and has a bound PlayerService do the playback while this class shows
 * video or album art and sends control actions on. In onCreate, once storage permission is
 * granted, loadIntentMedia picks currentMedia and currentIndex. onResume binds the service, and
 * the connection stores playerService. surfaceCreated then polls until the service is present and
 * either starts the track or only reattaches views. The service calls back through PlayerListener
 * (onTrackChanged, onPlaybackPreparing, onPlaybackReady) to restore saved volume, brightness and
 * position. onPause detaches the display, marks resumeRequired and unbinds, and finish hands
 * played_indexes back to the caller; the static lifecycleState is shared with ConfigChangeWatcher
 * and showAudioView.
 */
package uk.hd.video.player.Activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.Applications.AppRequestManager;
import uk.hd.video.player.R;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Ui.CustomViews.ResizeableSurfaceView;
import uk.hd.video.player.Ui.controls.PlayerControlsView;
import uk.hd.video.player.Ui.dialog.AlertDialogFragment;
import uk.hd.video.player.Ui.dialog.DetailsDialogFragment;
import uk.hd.video.player.Ui.dialog.MediaQueueDialogFragment;
import uk.hd.video.player.adapter.OptionsAdapter;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.library.MediaStoreQuery;
import uk.hd.video.player.databinding.VideoBinding;
import uk.hd.video.player.listener.PlayerControls;
import uk.hd.video.player.listener.ProgressListener;
import uk.hd.video.player.model.Bookmark;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.Chapter;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.PlaylistManager;
import uk.hd.video.player.util.BrightnessUtils;
import uk.hd.video.player.util.DeviceCapabilities;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.ServiceUtils;
import uk.hd.video.player.util.VolumeUtils;
import uk.hd.video.player.preferences.DefaultPreferences;
import uk.hd.video.player.preferences.PlayerPreferences;
import uk.hd.video.player.storage.StoragePaths;

/**
 * Serves as the listener for surface and video-size events, Dexter permission results, service
 * playback callbacks and the controls view's menu, action and transport callbacks, so every one of
 * them reads and writes the same fields below.
 */
public class PlayerActivity
extends TransitionActivity
implements MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, PermissionRequestErrorListener, MultiplePermissionsListener, PlayerService.PlayerListener, PlayerControlsView.PlayerControlsCallback, PlayerControlsView.OnActionListener, ProgressListener, PlayerControls
{
    // -1 destroyed, 1 created, 2 resumed, 3 paused
    public static int lifecycleState = -1;
    /**
     * Static, so it is shared by every instance; it is set when the connection delivers the binder
     * and cleared on disconnect and in onPause after unbinding, and onPause uses it to decide
     * whether there is anything to unbind.
     */
    public static boolean serviceBound;
    private VideoBinding binding;
    private MediaDao mediaRepository;
    private PlayerService playerService;
    private DefaultPreferences playbackPrefs;
    private PlayerPreferences settings;
    private MediaQueueDialogFragment mediaQueueDialog;
    private Handler handler;
    private List<MediaItem> mediaList;
    private MediaItem currentMedia;
    /**
     * Indexes into mediaList whose playback began preparing, each recorded at most once; finish
     * returns them to the caller as "played_indexes".
     */
    private List<Integer> playedIndexes;
    /**
     * Last size reported by the media player, 0 until known; every setVideoSize call is guarded so
     * it only runs when both this and videoHeight are positive.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; showVideoSurface attaches the
     * display only while it is set, and onResume waits for it before resuming video.
     */
    private SurfaceHolder surfaceHolder;
    private PlayerControlsView controlsView;
    /**
     * Set at the start of loadIntentMedia so onResume loads the intent only once, even when
     * loading ends in finish; onPause also reads it to know whether there is playback to resume
     * later.
     */
    private boolean mediaLoaded = false;
    /**
     * True for playlist launches that carry "intent_bundle"; it makes the surfaceCreated runnable
     * attach views and controls instead of calling startPlayback, and that runnable clears it
     * after one use.
     */
    private boolean startPending;
    /**
     * Set by onPause whenever media was loaded; it makes startPlayback resume the service's
     * current track rather than call playTrack, and startPlayback clears it after resuming.
     */
    private boolean resumeRequired;
    /**
     * True when the activity was opened with a data URI; it is passed to the service, used as the
     * autoplay flag for the controls, and makes finish skip the result intent and the exit
     * transition.
     */
    private boolean fromUri;
    /**
     * Stays -1 for URI launches; for playlist launches it is the position in mediaList and is
     * updated by the service in onTrackChanged and by the queue dialog.
     */
    private int currentIndex = -1;
    /**
     * Index taken from PlaylistManager and passed as "reference_id" when finish has to relaunch
     * MainActivity.
     */
    private int referenceId;
    private ServiceConnection serviceConnection = new ServiceConnection(){

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works only because PlayerService hands out its LocalBinder, so the service
            // object can be used directly in this process.
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder)iBinder;
            PlayerActivity.this.playerService = binder.getService();
            // Registering the listener is what routes onTrackChanged, onPlaybackPreparing and
            // onPlaybackReady to this activity; onPause sets it back to null before unbinding.
            PlayerActivity.this.playerService.setListener(PlayerActivity.this);
            // The provider receives the activity, not the connection object.
            PlayerActivity.this.playerService.setBrightnessProvider(new PlayerVolumeProvider(PlayerActivity.this));
            // Tells the service whether this session came from an external URI rather than the
            // playlist.
            PlayerActivity.this.playerService.setFromService(PlayerActivity.this.fromUri);
            PlayerActivity.serviceBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; playerService keeps its last reference, so the null checks
            // elsewhere do not detect a lost service.
            PlayerActivity.serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read by ConfigChangeWatcher and showAudioView; the value 2 is the only one they act on.
        PlayerActivity.lifecycleState = 1;
        // On Lollipop and later the window is laid out without limits and the status bar is made
        // transparent, so the video can use the whole screen.
        if (DeviceCapabilities.isLollipop()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (DeviceCapabilities.isLollipop()) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The binding supplies surfaceView, albumArt and surfaceFrame, which the methods below
        // switch between for video and audio.
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_player);
        this.mediaRepository = new MediaDao(this.getApplicationContext());
        this.playbackPrefs = new DefaultPreferences(this);
        this.settings = new PlayerPreferences(this);
        this.playedIndexes = new ArrayList<Integer>();
        // Applies the saved rotation preference before any media is shown.
        this.applyOrientation();
        this.handler = new Handler();
        // Posted once here; ConfigChangeWatcher reposts itself every 500 ms for as long as the
        // activity can still be reached.
        this.handler.post(new ConfigChangeWatcher(this));
        this.binding.surfaceView.getHolder().addCallback(this);
        this.binding.surfaceView.getHolder().addCallback(this);
        // Without either storage permission, Dexter asks for both and reports in
        // onPermissionsChecked or onPermissionRationaleShouldBeShown; the write-settings prompt is
        // only shown here when storage is already granted.
        if (!this.hasStoragePermission()) {
            Dexter.withActivity(this).withPermissions(StoragePaths.PERMISSIONS).withListener(this).onSameThread().withErrorListener(this).check();
        } else if (this.needsWriteSettingsPermission()) {
            this.showWriteSettingsDialog();
        }
        // Checked again so media loads at once when permission already exists; after a fresh
        // request this is false and onResume does the loading instead.
        if (this.hasStoragePermission()) {
            this.loadIntentMedia();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the activity resumed, which lets ConfigChangeWatcher act and showAudioView load
        // album art.
        PlayerActivity.lifecycleState = 2;
        if (this.hasStoragePermission()) {
            // Covers the case where permission was granted after onCreate, so the intent is read
            // on the first resume that has access.
            if (!this.mediaLoaded) {
                this.loadIntentMedia();
            }
            // The service is bound on every resume because onPause always unbinds it.
            this.bindService(new Intent(this, PlayerService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
            // What is shown as audio (not LocalMedia) needs no surface, so it resumes at once.
            // Video waits until a surface exists, otherwise surfaceCreated resumes it.
            if (this.resumeRequired && (!(this.currentMedia instanceof LocalMedia) || this.surfaceHolder != null)) {
                this.startPlayback();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayerActivity.lifecycleState = 3;
        // The display is detached so the media player no longer draws into a surface that goes
        // away while paused.
        if (this.mediaLoaded) {
            if (this.playerService != null && this.playerService.getMediaPlayer() != null) {
                this.playerService.getMediaPlayer().setDisplay(null);
            }
            // On the next resume, or the next surfaceCreated, startPlayback continues the current
            // track instead of restarting it.
            this.resumeRequired = true;
        }
        if (serviceBound) {
            // In background mode playback carries on after the activity pauses; otherwise the
            // service is told to pause with false.
            if (!this.settings.isBackgroundMode()) {
                this.playerService.pause(false);
            }
            // The listener is removed before unbinding so the service does not call back into an
            // activity that is not in front.
            this.playerService.setListener(null);
            this.unbindService(this.serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerActivity.lifecycleState = -1;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the controls are locked; it works normally when the controls are
        // unlocked or have not been created yet.
        if (this.controlsView != null && !this.controlsView.isLocked() || this.controlsView == null) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Playback stops with the screen unless background mode is on, in which case the service
        // is left running.
        if (this.playerService != null && !this.settings.isBackgroundMode()) {
            this.playerService.stop();
        }
        if (!this.fromUri) {
            Intent intent;
            // Playlist launches return to the library. MainActivity is relaunched with
            // reference_id when it has been destroyed.
            if (MainActivity.lifecycleState == -1) {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("reference_id", this.referenceId);
                this.startActivityAnimated(intent);
            }
            // Playlist launches always set an OK result carrying the indexes played during this
            // session, whether or not MainActivity was relaunched.
            intent = new Intent();
            intent.putIntegerArrayListExtra("played_indexes", (ArrayList)this.playedIndexes);
            this.setResult(RESULT_OK, intent);
        } else {
            // URI launches close without the animated transition and set no result.
            this.disableTransition(true);
        }
        super.finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Nothing is adjusted before the controls exist, because setupControls has not run and
        // there is nothing to switch into or out of popup mode.
        if (this.controlsView != null) {
            // The popup mode of the controls must track the orientation, because
            // ConfigChangeWatcher compares the two.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.controlsView.exitPopupMode();
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.controlsView.enterPopupMode();
            }
            // Only video items with a known size are re-laid out, using the saved resize mode for
            // the new screen shape.
            if (this.currentMedia instanceof LocalMedia && this.videoWidth > 0 && this.videoHeight > 0) {
                this.binding.surfaceView.setVideoSize(this.videoWidth, this.videoHeight, ResizeableSurfaceView.ResizeMode.fromIndex(this.settings.getScreenResize()));
            }
        }
        // An open queue dialog is resized to match the new orientation.
        if (this.mediaQueueDialog != null && this.mediaQueueDialog.isShowing()) {
            this.mediaQueueDialog.resize();
        }
    }

    private boolean hasStoragePermission() {
        // Either storage permission alone counts as enough.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED || android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        // Granting everything leads on to the write-settings check only; media is not loaded here
        // but by onResume, which loads it once storage permission is present and mediaLoaded is
        // still false.
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            if (this.needsWriteSettingsPermission()) {
                this.showWriteSettingsDialog();
            }
        } else if (!this.hasStoragePermission()) {
            if (DeviceCapabilities.isMarshmallowOrLater() && (!this.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE") || !this.shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE"))) {
                // The user chose "don't ask again", so the permission can only be granted from the app settings
                AlertDialogFragment.ConfirmDialogBuilder.create(this).setTitle(this.getString(R.string.heading_permission_allow)).setMessage(this.getString(R.string.message_read_write_permission)).setTextColor(this.getResources().getColor(R.color.colorWhite, null)).setTranslucentBackground(true).setIconRes(R.drawable.icd_warning).setListener(new AlertDialogFragment.ConfirmDialogListener(){

                    @Override
                    public final void onPositive() {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", PlayerActivity.this.getPackageName(), null));
                        // Opens this app's system details screen with request code 200 so the user
                        // can grant storage there.
                        PlayerActivity.this.startActivityForResult(intent, 200);
                    }

                    @Override
                    public final void onNegative() {
                        // Declining or dismissing the settings prompt closes the player, because
                        // it cannot read media without storage access.
                        PlayerActivity.this.finish();
                    }

                    @Override
                    public final void onDismiss() {
                        PlayerActivity.this.finish();
                    }
                }).show();
            } else {
                this.finish();
            }
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // Positive continues Dexter's pending request; negative cancels it and closes the player;
        // dismissing only cancels it and leaves the activity open.
        AlertDialogFragment.ConfirmDialogBuilder.create(this).setNotCancelable(false).setTitle(this.getString(R.string.heading_permission_allow)).setMessage(this.getString(R.string.message_read_write_permission)).setTextColor(this.getResources().getColor(R.color.colorWhite)).setTranslucentBackground(true).setIconRes(R.drawable.icd_warning).setListener(new AlertDialogFragment.ConfirmDialogListener(){

            @Override
            public final void onPositive() {
                permissionToken.continuePermissionRequest();
            }

            @Override
            public final void onNegative() {
                permissionToken.cancelPermissionRequest();
                PlayerActivity.this.finish();
            }

            @Override
            public final void onDismiss() {
                permissionToken.cancelPermissionRequest();
            }
        }).show();
    }

    @Override
    public void onError(DexterError dexterError) {
        // Dexter errors are only reported with a short toast; the permission flow is not retried.
        Toast.makeText(this, R.string.message_dexter_permission_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only on Marshmallow or later when the app may not write system settings; on
     * earlier versions it always returns false.
     */
    private boolean needsWriteSettingsPermission() {
        if (DeviceCapabilities.isMarshmallowOrLater() && (!DeviceCapabilities.isMarshmallowOrLater() || !Settings.System.canWrite(this.getApplicationContext()))) {
            return true;
        }
        return false;
    }

    private void showWriteSettingsDialog() {
        // The dialog hides its negative button, so the choices are to open the settings screen or
        // dismiss it, and dismissing does nothing.
        AlertDialogFragment.ConfirmDialogBuilder.create(this).setTitle(this.getString(R.string.heading_permission_warning)).setMessage(this.getString(R.string.message_settings_permission)).setTextColor(this.getResources().getColor(R.color.colorWhite)).setHideNegativeButton(true).setTranslucentBackground(true).setIconRes(R.drawable.icd_warning).setListener(new AlertDialogFragment.ConfirmDialogListener(){

            @Override
            public final void onPositive() {
                if (DeviceCapabilities.isMarshmallowOrLater()) {
                    // Opens the write-settings screen for this package with request code 266;
                    // brightness changes made later through BrightnessUtils depend on this grant.
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + PlayerActivity.this.getPackageName()));
                    PlayerActivity.this.startActivityForResult(intent, 266);
                }
            }

            @Override
            public final void onNegative() {
            }

            @Override
            public final void onDismiss() {
            }
        }).show();
    }

    private void loadIntentMedia() {
        // Set first so that none of the paths below, including those that finish, lets onResume
        // call this again.
        this.mediaLoaded = true;
        Intent intent = this.getIntent();
        if (intent != null) {
            // The optional "intent_bundle" decides between a fresh start and a start with
            // startPending in both branches below.
            Bundle bundleExtra = intent.getBundleExtra("intent_bundle");
            if (intent.getData() != null) {
                Uri data = intent.getData();
                try {
                    // The last path segment is taken as the media id
                    Long mediaId = Long.parseLong(data.toString().substring(data.toString().lastIndexOf("/") + 1, data.toString().length()));
                    this.currentMedia = this.mediaRepository.getMediaById(mediaId.longValue());
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    // When parsing fails, the item holds only the URI, so the content-resolver
                    // lookup below is skipped.
                    this.currentMedia = new MediaItem(){

                        @Override
                        public final Uri getUri() {
                            return super.getUri();
                        }
                    };
                    this.currentMedia.setUri(data);
                }
                // Reached when the id was numeric but the repository had no record for it, so the
                // URI is queried through the content resolver.
                if (this.currentMedia == null) {
                    Cursor cursor = this.getContentResolver().query(data, null, null, null, null);
                    if (cursor != null) {
                        String type = this.getContentResolver().getType(data);
                        // The MIME type picks the parser: "video/..." rows become LocalMedia, and
                        // any other or null type is parsed as audio; only the first row is used.
                        if (type != null && type.startsWith("video")) {
                            List<LocalMedia> videos = MediaStoreQuery.parseVideos(cursor);
                            this.currentMedia = videos.size() > 0 ? videos.get(0) : null;
                        } else {
                            List<Bookmark> audios = MediaStoreQuery.parseAudio(cursor);
                            this.currentMedia = audios.size() > 0 ? audios.get(0) : null;
                        }
                        cursor.close();
                        // An empty result still leaves a playable bare item holding the URI.
                        if (this.currentMedia == null) {
                            this.currentMedia = new MediaItem(){

                                @Override
                                public final Uri getUri() {
                                    return super.getUri();
                                }
                            };
                            this.currentMedia.setUri(data);
                        }
                    } else {
                        // The resolver returned no cursor, so only the URI is kept.
                        this.currentMedia = new MediaItem(){

                            @Override
                            public final Uri getUri() {
                                return super.getUri();
                            }
                        };
                        this.currentMedia.setUri(data);
                    }
                }
                // A plain URI launch starts PlayerService when it is not running, so the service
                // also exists as a started service and keeps running after onPause unbinds.
                if (bundleExtra == null) {
                    if (!ServiceUtils.isServiceRunning(this, PlayerService.class)) {
                        this.startService(new Intent(this, PlayerService.class));
                    }
                } else if (bundleExtra.getBoolean("launched_from_service")) {
                    this.startPending = false;
                }
                this.fromUri = true;
            } else {
                // Playlist launches read the shared PlaylistManager singleton; with no list there
                // is nothing to play and the activity closes.
                PlaylistManager playlistManager = PlaylistManager.getInstance();
                this.mediaList = playlistManager.getItems();
                if (this.mediaList == null) {
                    this.finish();
                    return;
                }
                this.referenceId = playlistManager.getIndex();
                if (bundleExtra != null) {
                    // The bundle's "media_index" selects the item, and startPending makes
                    // surfaceCreated attach views and controls without calling playTrack.
                    this.currentIndex = bundleExtra.getInt("media_index");
                    this.currentMedia = this.mediaList.get(this.currentIndex);
                    this.startPending = true;
                } else {
                    // Without a bundle the index must come as an intent extra; a missing one
                    // (default -1) closes the activity, while for example 3 selects
                    // mediaList.get(3).
                    if (intent.getIntExtra("media_index", -1) == -1) {
                        this.finish();
                        return;
                    }
                    this.currentIndex = intent.getIntExtra("media_index", -1);
                    this.currentMedia = this.mediaList.get(this.currentIndex);
                }
            }
        } else {
            // An activity started without an intent closes.
            this.finish();
        }
    }

    private void startPlayback() {
        // Without a bound service nothing happens; callers come back through onResume or the
        // surfaceCreated runnable once the service is present.
        if (this.playerService == null) {
            return;
        }
        if (this.resumeRequired) {
            // Resuming after a pause only reattaches the right view to the track the service
            // already holds.
            if (this.currentMedia instanceof LocalMedia) {
                this.showVideoSurface();
            } else {
                this.showAudioView();
            }
            // Play is not called when the service is already playing or was paused for audio
            // focus, so a focus pause is kept.
            if (!this.playerService.isPlaying() && !this.playerService.isPausedByFocus()) {
                this.playerService.play();
            }
            this.resumeRequired = false;
            return;
        }
        // This branch is taken only while the service is playing. The same path means the service
        // keeps its track. A different path saves the old track's progress before switching.
        if (this.isPlaying()) {
            MediaItem mediaItem = this.playerService.getCurrentTrack();
            // The service is already playing this media, so only the views are reattached
            if (mediaItem != null && mediaItem.getPath() != null && mediaItem.getPath().equals(this.currentMedia.getPath())) {
                if (this.currentMedia instanceof LocalMedia) {
                    this.showVideoSurface();
                } else {
                    this.showAudioView();
                }
                this.setupControls();
                return;
            }
            // The old track's progress is stored with false before the service switches to the new
            // one.
            this.playerService.saveProgress(false);
        }
        // The service loads the item at this index; for URI launches the index is -1 and the item
        // itself carries the URI.
        this.playerService.playTrack(this.currentIndex, this.currentMedia);
    }

    private void setupControls() {
        // The first call builds the controls, registers this activity as menu, action and player
        // listener, and attaches them to surfaceFrame; later calls only swap the shown item.
        if (this.controlsView == null) {
            this.controlsView = PlayerControlsView.Builder.create(this).withItem(this.currentMedia).withAutoPlay(this.fromUri).withMenuListener(this).withActionListener(this).withPlayerListener(this).attachTo(this.binding.surfaceFrame);
            return;
        }
        this.controlsView.setMediaItem(this.currentMedia);
    }

    private void showVideoSurface() {
        // Video mode hides the album art and shows the surface; the display is bound only if a
        // surface already exists, otherwise surfaceCreated comes back here later.
        this.binding.albumArt.setVisibility(View.GONE);
        this.binding.surfaceView.setVisibility(View.VISIBLE);
        if (this.surfaceHolder != null) {
            try {
                MediaPlayer mediaPlayer = this.playerService.getMediaPlayer();
                mediaPlayer.setDisplay(this.surfaceHolder);
                // Before the player is prepared these sizes can be 0, in which case resizing waits
                // for onVideoSizeChanged, registered on the next line.
                this.videoWidth = mediaPlayer.getVideoWidth();
                this.videoHeight = mediaPlayer.getVideoHeight();
                mediaPlayer.setOnVideoSizeChangedListener(this);
                return;
            }
            catch (Exception exception) {
                // Any failure, including a null media player from the service, is only logged,
                // leaving the surface visible but unbound.
                exception.printStackTrace();
            }
        }
    }

    private void showAudioView() {
        // Audio mode hides the surface and shows album art, so no display is attached to the
        // player.
        this.binding.surfaceView.setVisibility(View.GONE);
        this.binding.albumArt.setVisibility(View.VISIBLE);
        // The album art is loaded only while resumed. The thumbnail uri is preferred and the path is
        // the fallback.
        if (PlayerActivity.lifecycleState == 2) {
            // The cast relies on Glide.with returning the app's generated request manager, which
            // provides loadDrawable and withPlaceholder.
            AppRequestManager appRequestManager = (AppRequestManager)Glide.with(this);
            Object model = this.currentMedia.getThumbnailUri() != null ? this.currentMedia.getThumbnailUri() : this.currentMedia.getPath();
            appRequestManager.loadDrawable(model).withPlaceholder(R.drawable.ic_default_audio).apply(RequestOptions.centerCropTransform()).into(this.binding.albumArt);
        }
    }

    @Override
    public final void onResizeMode(int resizeMode) {
        // A pinch steps the resize mode; it is remembered like the options strip's resize.
        this.settings.setScreenResize(resizeMode);
        // Uses the stored video size directly, so a mode chosen before the size is known is laid
        // out with 0 dimensions.
        this.binding.surfaceView.setVideoSize(this.videoWidth, this.videoHeight, ResizeableSurfaceView.ResizeMode.fromIndex(resizeMode));
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // The reported size is stored; resizing is skipped until both dimensions are positive.
        this.videoWidth = width;
        this.videoHeight = height;
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            this.binding.surfaceView.setVideoSize(this.videoWidth, this.videoHeight, ResizeableSurfaceView.ResizeMode.fromIndex(this.settings.getScreenResize()));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Stored so that showVideoSurface and onResume can bind the display.
        this.surfaceHolder = surfaceHolder;
        Handler handler = new Handler();
        // Waits until the service is bound before attaching playback to the surface
        handler.post(new Runnable(){

            @Override
            public final void run() {
                if (PlayerActivity.this.playerService != null) {
                    // With startPending the service is expected to have the track already, so only
                    // the view and the controls are set up.
                    if (PlayerActivity.this.startPending) {
                        PlayerActivity.this.startPending = false;
                        if (PlayerActivity.this.currentMedia instanceof LocalMedia) {
                            PlayerActivity.this.showVideoSurface();
                        } else {
                            PlayerActivity.this.showAudioView();
                        }
                        PlayerActivity.this.setupControls();
                    } else {
                        // Otherwise startPlayback resumes, reattaches or switches tracks depending
                        // on resumeRequired and the service's current path.
                        PlayerActivity.this.startPlayback();
                    }
                } else if (!PlayerActivity.this.isFinishing()) {
                    // The runnable retries every 100 ms until the service connection delivers
                    // playerService, and ends once the activity is finishing.
                    handler.postDelayed(this, 100L);
                }
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so that later calls do not bind a dead surface; onResume then waits for the next
        // surfaceCreated before resuming video.
        this.surfaceHolder = null;
    }

    /**
     * Resumes through the service and does nothing while unbound.
     */
    public final void resumePlayback() {
        if (this.playerService != null) {
            this.playerService.play();
        }
    }

    /**
     * A user pause goes to pause(true); any other pause goes to pauseForFocusLoss(true), which
     * startPlayback later checks through isPausedByFocus.
     */
    public final void pausePlayback(boolean fromUser) {
        if (this.playerService != null) {
            if (fromUser) {
                this.playerService.pause(true);
            } else {
                this.playerService.pauseForFocusLoss(true);
            }
        }
    }

    /**
     * False while unbound, which also makes startPlayback skip its path comparison.
     */
    public final boolean isPlaying() {
        if (this.playerService != null && this.playerService.isPlaying()) {
            return true;
        }
        return false;
    }

    public final boolean isTransitioning() {
        if (this.playerService != null && this.playerService.isTransitioning()) {
            return true;
        }
        return false;
    }

    /**
     * Position and duration read as 0 while no service is bound, so the controls show an empty
     * range rather than failing.
     */
    public final long getPosition() {
        if (this.playerService != null) {
            return this.playerService.getPosition();
        }
        return 0;
    }

    public final long getDuration() {
        if (this.playerService != null) {
            return this.playerService.getDuration();
        }
        return 0;
    }

    public final int getBufferPercentage() {
        if (this.playerService != null) {
            // The buffer value is static on PlayerService but is only read while a service is
            // bound.
            return PlayerService.getBufferPercentage();
        }
        return 0;
    }

    private void applyOrientation() {
        // 0 follows the sensor, 1 locks portrait, and 2 falls through to sensor landscape. Any
        // other value leaves the orientation unchanged.
        switch (this.settings.getScreenRotation()) {
            default: {
                return;
            }
            case 0: {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return;
            }
            case 1: {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            case 2: 
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public final void onTrackChanged(int index, MediaItem mediaItem) {
        // The service reports the new track; the index and item are stored before the controls and
        // views are refreshed so that both show the new item.
        this.currentIndex = index;
        this.currentMedia = mediaItem;
        this.setupControls();
        if (this.currentMedia instanceof LocalMedia) {
            this.showVideoSurface();
        } else {
            this.showAudioView();
        }
        Chapter mediaInfo = mediaItem.getState();
        // Saved per-item volume and brightness are restored only when the remember setting is on
        // and the item has saved state.
        if (this.playbackPrefs.isRememberMediaSettings() && mediaInfo != null) {
            if (mediaInfo.getVolume() >= 0.0f) {
                // The saved volume is cast to an int stream level; negative values mean none was
                // saved and are skipped.
                VolumeUtils.setMusicVolume(this, (int)mediaInfo.getVolume());
            }
            if (mediaInfo.getBrightness() >= 0.0) {
                // Brightness is saved as a fraction and applied as a percentage, e.g. 0.4 becomes
                // 40; a negative value resets to 50.
                BrightnessUtils.setBrightness(this, mediaInfo.getBrightness() * 100.0F);
            } else {
                BrightnessUtils.setBrightness(this, 50.0F);
            }
        }
        // The resume preference is compared with the entries of pref_resume_media: the first seeks
        // silently, the third seeks and shows a hint, and any other entry never seeks.
        String[] stringArray = this.getResources().getStringArray(R.array.pref_resume_media);
        String string = this.playbackPrefs.getResumeMedia();
        // Seeks to the saved position only when at least 15 seconds of the media remain
        if (string.equalsIgnoreCase(stringArray[0])) {
            // The 100 ms delay gives the service time to start the track. For example, with
            // duration 600000 a saved 590000 leaves 10000 ms and is skipped, while 300000 is
            // sought.
            new Handler().postDelayed(() -> {
                if (mediaItem.getState() != null) {
                    int savedPosition = mediaItem.getState().getPosition();
                    if (mediaItem.getDuration() - savedPosition >= 15000L && this.playerService != null) {
                        this.playerService.seekTo(savedPosition);
                    }
                }
            }, 100L);
            return;
        }
        if (string.equalsIgnoreCase(stringArray[2])) {
            new Handler().postDelayed(() -> {
                if (mediaItem.getState() != null) {
                    int savedPosition = mediaItem.getState().getPosition();
                    if (mediaItem.getDuration() - savedPosition >= 15000L) {
                        if (this.playerService != null) {
                            this.playerService.seekTo(savedPosition);
                        }
                        // The hint is shown only after a seek that passed the 15-second check.
                        this.controlsView.showResumeHint();
                    }
                }
            }, 100L);
        }
    }

    @Override
    public final void onPlaybackPreparing() {
        // Only playlist sessions are recorded, because mediaList is null for URI launches; an
        // index already in the list is not added again.
        if (!this.playedIndexes.contains(this.currentIndex) && this.mediaList != null && !this.mediaList.isEmpty() && this.currentIndex < this.mediaList.size()) {
            this.playedIndexes.add(Integer.valueOf(this.currentIndex));
        }
    }

    @Override
    public final void onPlaybackReady() {
        // Repeat modes as set in onMenuItemClick: 0 shuffle, 1 play single, 2 loop single, 3 play all,
        // 4 loop all.
        if (this.settings.getRepeatMode() == 1) {
            this.finish();
            return;
        }
        // In mode 3 the screen closes when the last item becomes ready, for example index 4 of a
        // 5-item list, because 4 + 1 == 5.
        if (this.settings.getRepeatMode() == 3 && this.mediaList != null && this.currentIndex + 1 == this.mediaList.size()) {
            this.finish();
            return;
        }
    }

    @Override
    public final void seekTo(int position) {
        if (this.playerService != null) {
            this.playerService.seekTo(position);
        }
    }

    @Override
    public final void playNext() {
        if (this.playerService != null) {
            // Shuffle mode picks a random item for both next and previous; the other modes step
            // through the list.
            if (this.settings.getRepeatMode() == 0) {
                this.playerService.skip(PlayerService.SkipMode.SHUFFLE, false);
            } else {
                this.playerService.skip(PlayerService.SkipMode.NEXT, false);
            }
        }
    }

    @Override
    public final void playPrevious() {
        if (this.playerService != null) {
            if (this.settings.getRepeatMode() == 0) {
                this.playerService.skip(PlayerService.SkipMode.SHUFFLE, false);
            } else {
                this.playerService.skip(PlayerService.SkipMode.PREVIOUS, false);
            }
        }
    }

    @Override
    public final void rewind() {
        if (this.playerService != null) {
            // For example, at 25000 ms the seek goes to 15000 with a "-10s" overlay; at 8000 ms it
            // goes to 0 with no overlay.
            if (this.playerService.getPosition() - 10000 > 0) {
                this.controlsView.showOverlayText("-10s");
                this.playerService.seekTo(this.playerService.getPosition() - 10000);
            } else {
                this.playerService.seekTo(0);
            }
        }
    }

    @Override
    public final void fastForward() {
        if (this.playerService != null) {
            // For example, with a duration of 60000, a position of 40000 goes to 50000 with
            // "+10s", while 55000 seeks straight to 60000.
            if (this.playerService.getPosition() + 10000 < this.playerService.getDuration()) {
                this.controlsView.showOverlayText("+10s");
                this.playerService.seekTo(this.playerService.getPosition() + 10000);
            } else {
                this.playerService.seekTo(this.playerService.getDuration());
            }
        }
    }

    @Override
    public final void showMediaQueue() {
        // The queue dialog opens at the current index; a selection stores the new index and item
        // and calls startPlayback, which switches via playTrack unless a resume is pending or the
        // path matches.
        this.mediaQueueDialog = MediaQueueDialogFragment.MediaQueueDialogBuilder.create(this).setTitle(this.getString(R.string.heading_media_queue)).setInitialPosition(this.currentIndex).setTextColor(this.getResources().getColor(R.color.colorWhite)).setTranslucentBackground(true).setListener(new MediaQueueDialogFragment.MediaQueueListener(){

            @Override
            public final void onItemSelected(int position, MediaItem mediaItem) {
                PlayerActivity.this.currentIndex = position;
                PlayerActivity.this.currentMedia = mediaItem;
                PlayerActivity.this.startPlayback();
            }
        }).build();
        this.mediaQueueDialog.showQueueDialog();
    }

    @Override
    public final void onMenuItemClick(int itemId) {
        switch (itemId) {
            case R.id.action_background_play: {
                // Turning background mode on closes the screen after 500 ms, and finish then
                // leaves the service playing because the mode is now on.
                if (this.settings.isBackgroundMode()) {
                    this.settings.setBackgroundMode(false);
                } else {
                    this.settings.setBackgroundMode(true);
                    new Handler().postDelayed(this::finish, 500L);
                }
                if (this.playerService != null) {
                    // The notification is refreshed so it reflects the new background setting.
                    this.playerService.updateNotification();
                }
                this.controlsView.refreshOptions();
                return;
            }
            case R.id.action_delete: {
                AlertDialogFragment.ConfirmDialogBuilder.create(this).setTitle("Delete Media").setMessage("Are you sure you want to delete \"" + this.currentMedia.getTitle() + "\"?").setTextColor(this.getResources().getColor(R.color.colorWhite)).setTranslucentBackground(true).setIconRes(R.drawable.ic_delete).setListener(new AlertDialogFragment.ConfirmDialogListener(){

                    @Override
                    public final void onPositive() {
                        // An item with no path has no file to delete, so the activity only closes.
                        if (PlayerActivity.this.currentMedia.getPath() == null) {
                            PlayerActivity.this.finish();
                            return;
                        }
                        // The item is deleted from the MediaStore and from the app's database
                        // before playback is paused and its notification removed.
                        new MediaStoreQuery(PlayerActivity.this).deleteMedia(Long.valueOf(PlayerActivity.this.currentMedia.getId()), true);
                        PlayerActivity.this.mediaRepository.deleteMediaByPath(PlayerActivity.this.currentMedia.getPath());
                        if (PlayerActivity.this.playerService != null) {
                            PlayerActivity.this.playerService.pause(false);
                            PlayerActivity.this.playerService.cancelNotification();
                        }
                        if (PlayerActivity.this.mediaList != null) {
                            // Removing at currentIndex moves the next item into that slot. For
                            // example, deleting index 2 of 5 leaves 4 items and index 2 now holds
                            // the old fourth item; deleting index 4 leaves nothing at 4 and the
                            // activity closes.
                            PlayerActivity.this.mediaList.remove(PlayerActivity.this.currentIndex);
                            // The single-item modes 1 and 2 close the player instead of moving on.
                            if (PlayerActivity.this.settings.getRepeatMode() == 1 || PlayerActivity.this.settings.getRepeatMode() == 2) {
                                PlayerActivity.this.finish();
                                return;
                            }
                            if (PlayerActivity.this.playerService == null || PlayerActivity.this.mediaList.size() <= 0) {
                                PlayerActivity.this.finish();
                                return;
                            }
                            if (PlayerActivity.this.settings.getRepeatMode() == 0) {
                                PlayerActivity.this.playerService.skip(PlayerService.SkipMode.SHUFFLE, false);
                                return;
                            }
                            if (PlayerActivity.this.currentIndex < PlayerActivity.this.mediaList.size()) {
                                PlayerActivity.this.currentMedia = PlayerActivity.this.mediaList.get(PlayerActivity.this.currentIndex);
                                PlayerActivity.this.startPlayback();
                                return;
                            }
                            PlayerActivity.this.finish();
                            return;
                        }
                        PlayerActivity.this.finish();
                    }

                    @Override
                    public final void onNegative() {
                    }

                    @Override
                    public final void onDismiss() {
                    }
                }).show();
                return;
            }
            case R.id.action_details: {
                DetailsDialogFragment.DetailsDialogBuilder detailsDialogBuilder = DetailsDialogFragment.DetailsDialogBuilder.create(this).setTitle(this.getString(R.string.heading_media_detail)).setTextColor(this.getResources().getColor(R.color.colorWhite)).setTranslucentBackground(true).setDetailsIcon(R.drawable.icd_details).setListener(new DetailsDialogFragment.DetailsListener(){});
                detailsDialogBuilder.addRow("Name: ", this.currentMedia.getTitle()).addRow("Path: ", this.currentMedia.getPath()).addRow("Size: ", this.currentMedia.getSizeText()).addRow("Duration: ", this.currentMedia.getDurationText()).addRow("Date Added: ", this.currentMedia.getDateAddedText()).addRow("Mime: ", this.currentMedia.getMimeType()).addRow("Directory: ", this.currentMedia.getDirectory() != null ? this.currentMedia.getDirectory().getTitle() : null);
                // Type 1 items are cast to LocalMedia for their resolution and type 2 items to
                // Bookmark for artist and album; other types get only the common rows.
                if (this.currentMedia.getType() == 1) {
                    detailsDialogBuilder.addRow("Resolution: ", ((LocalMedia)this.currentMedia).getResolution());
                } else if (this.currentMedia.getType() == 2) {
                    detailsDialogBuilder.addRow("Artist: ", ((Bookmark)this.currentMedia).getArtist());
                    detailsDialogBuilder.addRow("Album: ", ((Bookmark)this.currentMedia).getAlbum());
                }
                detailsDialogBuilder.show();
                return;
            }
            case R.id.action_loop_all: {
                // Each repeat menu item stores its mode number and refreshes the options so the
                // selection shows up; onPlaybackReady and the skip methods read it back.
                this.settings.setRepeatMode(4);
                this.controlsView.refreshOptions();
                return;
            }
            case R.id.action_loop_single: {
                this.settings.setRepeatMode(2);
                this.controlsView.refreshOptions();
                return;
            }
            case R.id.action_play_all: {
                this.settings.setRepeatMode(3);
                this.controlsView.refreshOptions();
                return;
            }
            case R.id.action_play_single: {
                this.settings.setRepeatMode(1);
                this.controlsView.refreshOptions();
                return;
            }
            case R.id.action_popup_play: {
                Toast.makeText(this, "Coming Soon ;)", Toast.LENGTH_SHORT).show();
                return;
            }
            case R.id.action_share: {
                // The file is scanned first; the result goes to MediaScanListener, which holds
                // this activity.
                MediaScannerConnection.scanFile(this, new String[]{this.currentMedia.getPath()}, null, new MediaScanListener(this));
                return;
            }
            case R.id.action_shuffle: {
                this.settings.setRepeatMode(0);
                this.controlsView.refreshOptions();
                return;
            }
            default: {
                return;
            }
        }
    }

    final void shareMedia(Uri uri) {
        // The share intent uses a video or audio wildcard MIME type by item class and attaches the
        // given URI as the stream.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType(this.currentMedia instanceof LocalMedia ? "video/*" : "audio/*");
        intent.putExtra("android.intent.extra.SUBJECT", this.currentMedia.getTitle());
        intent.putExtra("android.intent.extra.TITLE", this.currentMedia.getTitle());
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        this.startActivity(Intent.createChooser(intent, "Share this video"));
    }

    @Override
    public final void onAction(PlayerControlsView.ControlAction controlAction) {
        // Each case sets a label on the action; after the switch the label is shown as a toast
        // when it is not empty.
        switch (controlAction) {
            default: {
                break;
            }
            case MUTE_VOLUME: {
                // Mute is kept as a preference and applied to the service when one is bound.
                if (this.settings.isMuteVolume()) {
                    this.settings.setMuteVolume(false);
                    if (this.playerService != null) {
                        this.playerService.unmute();
                    }
                    controlAction.setLabel("Volume un-muted");
                    break;
                }
                this.settings.setMuteVolume(true);
                if (this.playerService != null) {
                    this.playerService.mute();
                }
                controlAction.setLabel("Volume muted");
                break;
            }
            case SLEEP_TIMER: {
                controlAction.setLabel("Coming Soon ;)");
                break;
            }
            case NIGHT_MODE: {
                if (this.settings.isNightMode()) {
                    this.settings.setNightMode(false);
                    controlAction.setLabel("Night mode disabled");
                } else {
                    this.settings.setNightMode(true);
                    controlAction.setLabel("Night mode enabled");
                }
                // The controls redraw their background so the night setting shows at once.
                this.controlsView.updateBackground();
                break;
            }
            case BACKGROUND_PLAY: {
                if (this.settings.isBackgroundMode()) {
                    this.settings.setBackgroundMode(false);
                    controlAction.setLabel("Background play disabled");
                } else {
                    this.settings.setBackgroundMode(true);
                    controlAction.setLabel("Background play enabled");
                    // As in the menu version, turning background play on closes the screen after
                    // 500 ms while the service keeps playing.
                    new Handler().postDelayed(this::finish, 500L);
                }
                if (this.playerService != null) {
                    this.playerService.updateNotification();
                }
                break;
            }
            case POPUP_PLAY: {
                controlAction.setLabel("Coming Soon ;)");
                break;
            }
            case REPEAT_MODE: {
                // Repeat mode cycles 0 to 4 and wraps, e.g. 4 goes to 0; repeatLabels is indexed
                // by the new mode, so it needs at least five entries.
                int mode = this.settings.getRepeatMode();
                if (mode >= 4) {
                    this.settings.setRepeatMode(0);
                } else {
                    this.settings.setRepeatMode(mode + 1);
                }
                controlAction.setLabel(OptionsAdapter.repeatLabels[this.settings.getRepeatMode()]);
                break;
            }
            case SCREEN_RESIZE: {
                // Resize mode cycles 0 to 3 and wraps; the new layout is applied only once both
                // video dimensions are known.
                int mode = this.settings.getScreenResize();
                if (mode >= 3) {
                    this.settings.setScreenResize(0);
                } else {
                    this.settings.setScreenResize(mode + 1);
                }
                controlAction.setLabel(OptionsAdapter.resizeLabels[this.settings.getScreenResize()]);
                if (this.videoWidth <= 0) break;
                if (this.videoHeight <= 0) break;
                this.binding.surfaceView.setVideoSize(this.videoWidth, this.videoHeight, ResizeableSurfaceView.ResizeMode.fromIndex(this.settings.getScreenResize()));
                break;
            }
            case SCREEN_ROTATION: {
                // Rotation cycles 0 to 2 and wraps, e.g. 2 becomes 0, and applyOrientation then
                // switches to sensor orientation.
                int mode = this.settings.getScreenRotation();
                if (mode >= 2) {
                    this.settings.setScreenRotation(0);
                } else {
                    this.settings.setScreenRotation(mode + 1);
                }
                controlAction.setLabel(OptionsAdapter.rotationLabels[this.settings.getScreenRotation()]);
                this.applyOrientation();
            }
        }
        // The label set by the chosen case is shown to the user.
        if (controlAction.getLabel() != null && !controlAction.getLabel().isEmpty()) {
            Toast.makeText(this, controlAction.getLabel(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls every 500 ms and re-applies the configuration when the screen orientation
     * no longer matches the popup mode of the controls.
     */
    private static final class ConfigChangeWatcher
    implements Runnable {
        /**
         * A weak reference lets the activity be collected; once it is gone, run stops reposting
         * and the polling ends.
         */
        private WeakReference<PlayerActivity> activityRef;

        ConfigChangeWatcher(PlayerActivity playerActivity) {
            this.activityRef = new WeakReference<PlayerActivity>(playerActivity);
        }

        @Override
        public final void run() {
            PlayerActivity playerActivity = this.activityRef.get();
            if (playerActivity != null) {
                // The configuration is reapplied only while resumed and only when the popup mode
                // disagrees with the current orientation: popup in landscape, or none in portrait.
                if (PlayerActivity.lifecycleState == 2 && playerActivity.controlsView != null && ScreenUtils.isLandscape(playerActivity) == playerActivity.controlsView.isInPopupMode()) {
                    // Reapplies the current configuration, which moves the controls into or out of
                    // popup mode and resizes the video.
                    playerActivity.onConfigurationChanged(playerActivity.getResources().getConfiguration());
                }
                // Reposts through the activity's own handler, so polling continues while the
                // activity can still be reached, whatever its lifecycle state.
                playerActivity.handler.postDelayed(this, 500L);
            }
        }
    }
}
