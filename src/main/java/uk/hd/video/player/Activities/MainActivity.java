/*
 * Runs the main screen. It picks a theme, sets up the navigation drawer and swaps directory,
 * media-list and info fragments in and out of the single container lyt_fragment. Storage
 * permission is requested at start through Dexter. With permission held, onResume binds the worker
 * and player services; their connections register this activity as callback and listener, and
 * onPause undoes both before unbinding. Every player callback leads to updatePlaybackControls,
 * which redraws the drawer-header mini player and restarts a progress loop on progressHandler.
 * Banner ads fall back from one provider to the other through onAdFailed, and adCycleCount rations
 * interstitials.
 */
package uk.hd.video.player.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import uk.hd.video.player.Applications.AppRequestManager;
import uk.hd.video.player.R;
import uk.hd.video.player.Services.PlayerService;
import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.dialog.AlertDialogFragment.ConfirmDialogBuilder;
import uk.hd.video.player.Ui.dialog.AlertDialogFragment.ConfirmDialogListener;
import uk.hd.video.player.Ui.directories.DirectoryFragment;
import uk.hd.video.player.Ui.directories.InfoFragment;
import uk.hd.video.player.Ui.directories.MediaListFragment;
import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.databinding.MainBinding;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.util.DeviceCapabilities;
import uk.hd.video.player.util.NetworkUtils;
import uk.hd.video.player.util.ServiceUtils;
import uk.hd.video.player.util.ThemeUtils;
import uk.hd.video.player.util.TimeUtils;
import uk.hd.video.player.util.ads.AdContract;
import uk.hd.video.player.util.ads.AdMobManager;
import uk.hd.video.player.util.ads.FacebookAdManager;
import uk.hd.video.player.preferences.DefaultPreferences;
import uk.hd.video.player.preferences.PlayerPreferences;
import uk.hd.video.player.storage.StoragePaths;

@SuppressWarnings("FieldCanBeLocal")
public class MainActivity extends TransitionActivity implements NavigationView.OnNavigationItemSelectedListener, PermissionRequestErrorListener, MultiplePermissionsListener,
        PlayerService.PlayerListener, AdContract.AdCallback {
    /**
     * Static, so one value is shared by every instance of this activity and can be read without a
     * reference to it.
     */
    public static int lifecycleState = -1;  //init=-1, onCreate=1, onResume=2, onPause=3, onDestroy=-1
    /**
     * Request code for the system write-settings screen. onActivityResult has no branch for it, so
     * coming back from that screen changes nothing here.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    MainBinding binding;
    FragmentManager fragmentManager;

    private AdMobManager adMobManager;
    private FacebookAdManager facebookAdManager;
    /**
     * adCycleCount starts at 2, so the first showInterstitialAd() call can show an interstitial.
     * After a show it resets to 0, and two more calls bring it back to 2, so there is at most one
     * interstitial every third call.
     */
    private int adCycleCount = 2, themedContentColor;
    private int backgroundColor;
    /**
     * Menu id recorded by onNavigationItemSelected and acted on in onDrawerClosed. -1 means
     * nothing is pending.
     */
    int pendingNavAction = -1;

    private WorkerService workerService;
    /**
     * The bound flags stop onResume from binding twice and onPause from unbinding a service that
     * was never bound.
     */
    private boolean workerBound;
    private PlayerService playerService;
    private boolean playerBound;
    private MediaDao mediaStore;
    /**
     * Runs the mini player's progress loop; updatePlaybackControls() restarts it and onPause()
     * stops it.
     */
    private final Handler progressHandler = new Handler();
    private DefaultPreferences themePrefs;
    private PlayerPreferences repeatPrefs;

    /**
     * On connect, keeps the service, gives it a WorkerConnectionListener wrapping this activity
     * and marks it bound. onPause clears that callback before unbinding.
     */
    final private ServiceConnection workerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            WorkerService.LocalBinder binder = (WorkerService.LocalBinder) service;
            workerService = binder.getService();
            workerService.setCallback(new WorkerConnectionListener(MainActivity.this));
            workerBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            workerBound = false;
        }
    };

    final private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder) service;
            playerService = binder.getService();
            playerService.setListener(MainActivity.this);
            // Runs before playerBound is set, which is fine because updatePlaybackControls only
            // needs playerService, already assigned on the line above.
            updatePlaybackControls();
            playerBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            playerBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set first, so anything reading the static state during the rest of creation already sees
        // 1.
        lifecycleState = 1;
        themePrefs = new DefaultPreferences(this);
        repeatPrefs = new PlayerPreferences(this);
        String[] themeOptions = getResources().getStringArray(R.array.pref_theme_options);
        String mode = themePrefs.getTheme();

        // For example, a stored value equal to neither option on a daytime clock takes the second
        // branch and gives the light theme. setTheme runs before setContentView so the inflated
        // layout uses it.
        if (mode.equals(themeOptions[0])) {
            setTheme(R.style.AppTheme_Light);
        } else if (!mode.equals(themeOptions[1]) && TimeUtils.isDaytime()) {
            setTheme(R.style.AppTheme_Light);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }
        disableTransition(true);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
        mediaStore = new MediaDao(getApplicationContext());

        adMobManager = new AdMobManager(this, this);
        facebookAdManager = new FacebookAdManager(this, this);

        // Resolved once from the chosen theme and reused by every confirm dialog here. Fragments
        // can read them through the getters at the end of the class.
        themedContentColor = ThemeUtils.resolveThemeAttribute(this, R.attr.colorThemedContent);
        backgroundColor = ThemeUtils.resolveThemeAttribute(this, R.attr.colorAppBackground);

        setSupportActionBar(binding.appBarMain.toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.appBarMain.toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // The settings screen is opened once the drawer has closed after its menu item was picked
                if (pendingNavAction == R.id.nav_settings) {
                    Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                    // Request code 261 is matched in onActivityResult, where a "refresh_required"
                    // result restarts this activity.
                    startActivityForResult(i, 261);
                }
                pendingNavAction = -1;
            }
        };
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        binding.navView.setNavigationItemSelectedListener(this);

        // Outside audio-player mode, the audio and mixed-media categories are hidden from the
        // drawer.
        if (!themePrefs.isAudioPlayer()) {
            binding.navView.getMenu().findItem(R.id.nav_audios).setVisible(false);
            binding.navView.getMenu().findItem(R.id.nav_media).setVisible(false);
        }

        // Without storage permission the Dexter flow runs, and its callback shows the
        // write-settings dialog later if needed. With permission already held, that dialog is
        // shown straight away.
        if (!hasStoragePermission()) {
            requestStoragePermission();
        } else if (needsWriteSettingsPermission()) {
            showWriteSettingsDialog();
        }

        // With no media known yet, a spinner and a "please wait" info fragment (type 3) are shown,
        // outside the back stack. Otherwise the directory list becomes the base back-stack entry.
        if (!MediaDao.hasMedia()) {
            binding.appBarMain.contentMain.loadingProgress.setVisibility(View.VISIBLE);
            fragmentManager.beginTransaction()
                    .replace(R.id.lyt_fragment, InfoFragment.newInstance(3, getString(R.string.heading_please_wait), getString(R.string.message_data_loading)), "info_fragment")
                    .commit();
        } else {
            int referenceId = getIntent().getIntExtra("reference_id", -1);
            fragmentManager.beginTransaction().addToBackStack("content_fragment").replace(R.id.lyt_fragment, DirectoryFragment.newInstance(), "content_fragment").commit();

            // A "reference_id" extra stacks a MediaListFragment for that id on top of the
            // directory list. It uses purpose 1 outside audio-player mode and 3 inside it, so back
            // returns to the directories.
            if (referenceId != -1) {
                fragmentManager.beginTransaction().addToBackStack("directory_content_fragment")
                        .replace(R.id.lyt_fragment, MediaListFragment.newInstance(!themePrefs.isAudioPlayer() ? 1 : 3, referenceId, false), "directory_content_fragment")
                        .commit();
            }
        }

        // startWorkerService(true) shows the spinner and sends the "reset_time_flag" extra. It is
        // only taken when permission is held, no media is known and the worker is already running.
        // Every other case just starts both services.
        if (hasStoragePermission() && !MediaDao.hasMedia() && ServiceUtils.isServiceRunning(this, WorkerService.class)) {
            startWorkerService(true);
        } else {
            startService(new Intent(this, WorkerService.class));
            startService(new Intent(this, PlayerService.class));
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        lifecycleState = 2;

        // Binding waits for storage permission. After a grant, the next resume binds both services
        // with BIND_AUTO_CREATE.
        if (hasStoragePermission()) {
            if (!workerBound) {
                bindService(new Intent(this, WorkerService.class), workerConnection, Context.BIND_AUTO_CREATE);
            }

            if (!playerBound) {
                bindService(new Intent(this, PlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        lifecycleState = 3;

        // The callback is cleared before unbinding, so the worker is left holding no listener that
        // points at a paused activity.
        if (workerBound) {
            workerService.setCallback(null);
            unbindService(workerConnection);
            workerBound = false;
        }

        // The progress loop starts again from the bind callback on resume.
        progressHandler.removeCallbacksAndMessages(null);

        if (playerBound) {
            // The listener is detached the same way. The next bind calls setListener and
            // updatePlaybackControls again.
            playerService.setListener(null);
            unbindService(playerConnection);
            playerBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After this instance's onPause, a 1 or 2 comes from a newer instance (a restart from
        // Settings resumes before the old one is destroyed) and is kept.
        if (lifecycleState == 3) {
            lifecycleState = -1;
        }
    }

    /**
     * Back is handled in this order: close an open drawer; leave a visible directory-content or
     * category list; otherwise pop the stack. The root entry is never popped, so with one entry
     * left the activity finishes instead of showing an empty container.
     */
    @Override
    public void onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Fragment directoryContent = fragmentManager.findFragmentByTag("directory_content_fragment");
            Fragment mediaFragment = fragmentManager.findFragmentByTag("media_items_fragment");

            if (directoryContent != null && directoryContent.isVisible()) {
                // closeSearch() decides the outcome: only when it returns true is the entry
                // popped, and a false result leaves the list on screen.
                if (((MediaListFragment) directoryContent).closeSearch()) {
                    fragmentManager.popBackStack();
                }
            } else if (mediaFragment != null && mediaFragment.isVisible()) {
                if (((MediaListFragment) mediaFragment).closeSearch()) {
                    // Leaving a category list clears the whole back stack and puts the directory
                    // list back as the only entry.
                    popTopFragment();
                    fragmentManager.beginTransaction().addToBackStack("content_fragment").replace(R.id.lyt_fragment, DirectoryFragment.newInstance(), "content_fragment").commit();
                }
            } else {
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only RESULT_OK results are handled. Request 12142 is passed on to a MediaListFragment in the
     * container. Request 261 (Settings) restarts this activity when the "refresh_required" extra
     * is true, by finishing it and starting the same intent again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 12142) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.lyt_fragment);
                if (fragment != null && fragment instanceof MediaListFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 261) {
                boolean refreshRequired = data.getBooleanExtra("refresh_required", false);

                if (refreshRequired) {
                    finish();
                    startActivity(getIntent());
                }
            }
        }
    }

    /**
     * purposeCode -1 shows the directory list. 1, 2 and 3 (videos, audios and mixed media, from
     * the drawer) show a MediaListFragment for that purpose. Each case first clears the back
     * stack, so the new fragment becomes its only entry. With no media known, an info fragment of
     * type 2 is shown instead.
     */
    final void showMediaCategory(int purposeCode) {
        if (MediaDao.hasMedia()) {
            popTopFragment();

            if (purposeCode == -1) {
                popTopFragment();
                fragmentManager.beginTransaction().addToBackStack("content_fragment").replace(R.id.lyt_fragment, DirectoryFragment.newInstance(), "content_fragment").commit();
            } else {
                fragmentManager.beginTransaction().addToBackStack("media_items_fragment").replace(R.id.lyt_fragment, MediaListFragment.newInstance(purposeCode, -1, false), "media_items_fragment").commit();
            }
        } else {
            popTopFragment();
            fragmentManager.beginTransaction().addToBackStack("info_fragment")
                    .replace(R.id.lyt_fragment, InfoFragment.newInstance(2, getString(R.string.heading_data_not_found), getString(R.string.message_no_data_found)),
                            "info_fragment")
                    .commit();
        }
    }

    /**
     * Pops back to the bottom entry (index 0) inclusively, which removes every entry on the stack,
     * not just the top one. Does nothing when the stack is empty.
     */
    private void popTopFragment() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Offline, the ad container is hidden and nothing loads. Online, only the first provider's
     * banner is requested here; the other provider's banner is loaded only after a failure
     * reported to onAdFailed. Both interstitials are preloaded unless one is already loaded.
     */
    public final void loadAds() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            binding.appBarMain.contentMain.adContainer.setVisibility(View.GONE);

            return;
        }
        binding.appBarMain.contentMain.adContainer.setVisibility(View.VISIBLE);
        facebookAdManager.loadBannerAd(binding.appBarMain.contentMain.adViewFacebook);

        if (!facebookAdManager.isInterstitialLoaded()) facebookAdManager.loadInterstitialAd();
        if (!adMobManager.isInterstitialLoaded()) adMobManager.loadInterstitialAd();
    }

    /**
     * Offline calls leave the counter unchanged. At count 2 with neither interstitial loaded, the
     * count stays at 2, so the next call tries again rather than waiting two more calls.
     */
    public final void showInterstitialAd() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        if (adCycleCount == 2) {
            if (facebookAdManager.isInterstitialLoaded()) {
                facebookAdManager.showAdDialog();
                adCycleCount = 0;
            } else if (adMobManager.isInterstitialLoaded()) {
                adMobManager.showAdDialog();
                adCycleCount = 0;
            }
        } else {
            adCycleCount++;
        }
    }

    @Override
    public final void onAdLoaded(int adProviderCode, int adTypeCode) {
        if (adTypeCode == AdContract.AdType.BANNER) {
            if (adProviderCode == AdContract.AdProvider.FACEBOOK) {
                binding.appBarMain.contentMain.adViewFacebook.setVisibility(View.VISIBLE);
                binding.appBarMain.contentMain.adViewAdmob.setVisibility(View.GONE);
            } else {
                binding.appBarMain.contentMain.adViewFacebook.setVisibility(View.GONE);
                binding.appBarMain.contentMain.adViewAdmob.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onAdFailed(int adProviderCode, int adTypeCode) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        if (adTypeCode == AdContract.AdType.BANNER) {
            if (adProviderCode == AdContract.AdProvider.FACEBOOK) {
                adMobManager.loadBannerAd(binding.appBarMain.contentMain.adViewAdmob);
            } else {
                facebookAdManager.loadBannerAd(binding.appBarMain.contentMain.adViewFacebook);
            }
        }
    }

    /**
     * Either permission is enough: a grant for read alone or for write alone returns true.
     */
    private boolean hasStoragePermission() {
        int resultForWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultForRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return resultForWrite == PackageManager.PERMISSION_GRANTED || resultForRead == PackageManager.PERMISSION_GRANTED;
    }

    public final void requestStoragePermission() {
        // Results arrive on onPermissionsChecked, or on onPermissionRationaleShouldBeShown when a
        // rationale is due. Failures of the request itself go to onError.
        Dexter.withActivity(this).withPermissions(StoragePaths.PERMISSIONS).withListener(this).onSameThread().withErrorListener(this).check();
    }

    /**
     * When not every permission was granted but one storage permission still is, nothing happens.
     * When neither is held, the next steps decide between sending the user to the app's settings
     * and showing an error screen.
     */
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            if (needsWriteSettingsPermission()) {
                showWriteSettingsDialog();
            }
        } else {
            if (!hasStoragePermission()) {
                // shouldShowRequestPermissionRationale returns false once a permission is denied
                // for good, among other cases. When that holds for either permission, the only way
                // left is the app-details settings screen (request 266). Declining or dismissing
                // that dialog finishes the activity.
                if (DeviceCapabilities.isMarshmallowOrLater() && (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))) {

                    ConfirmDialogBuilder.create(this)
                            .setTitle(getString(R.string.heading_permission_allow))
                            .setMessage(getString(R.string.message_read_write_permission))
                            .setTextColor(themedContentColor)
                            .setBackgroundTint(backgroundColor)
                            .setIconRes(R.drawable.icd_warning)
                            .setListener(new ConfirmDialogListener() {
                                @Override
                                public final void onPositive() {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 266);
                                }

                                @Override
                                public final void onNegative() {
                                    finish();
                                }

                                @Override
                                public final void onDismiss() {
                                    finish();
                                }
                            })
                            .show();
                } else {
                    binding.appBarMain.contentMain.loadingProgress.setVisibility(View.GONE);
                    // commitAllowingStateLoss avoids the exception a plain commit throws if this
                    // callback runs after the activity state was saved.
                    fragmentManager.beginTransaction()
                            .replace(R.id.lyt_fragment,
                                    InfoFragment.newInstance(4, getString(R.string.heading_permission_error), getString(R.string.message_permission_error)),
                                    "info_fragment")
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> p, final PermissionToken token) {
        ConfirmDialogBuilder.create(this)
                .setNotCancelable(false)
                .setTitle(getString(R.string.heading_permission_allow))
                .setMessage(getString(R.string.message_read_write_permission))
                .setTextColor(themedContentColor)
                .setBackgroundTint(backgroundColor)
                .setIconRes(R.drawable.icd_warning)
                .setListener(new ConfirmDialogListener() {
                    @Override
                    public final void onPositive() {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public final void onNegative() {
                        token.cancelPermissionRequest();
                        binding.appBarMain.contentMain.loadingProgress.setVisibility(View.GONE);
                        fragmentManager.beginTransaction()
                                .replace(R.id.lyt_fragment,
                                        InfoFragment.newInstance(4, getString(R.string.heading_permission_error), getString(R.string.message_permission_error)),
                                        "info_fragment")
                                .commitAllowingStateLoss();
                    }

                    @Override
                    public final void onDismiss() {
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    @Override
    public void onError(DexterError error) {
        // The toast is the only reaction: the request is not retried and the screen is not
        // changed.
        Toast.makeText(MainActivity.this, R.string.message_dexter_permission_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * True only on Marshmallow or later when Settings.System.canWrite reports that the app may not
     * change system settings. On older versions it is always false.
     */
    private boolean needsWriteSettingsPermission() {
        return DeviceCapabilities.isMarshmallowOrLater() && (!DeviceCapabilities.isMarshmallowOrLater() || !Settings.System.canWrite(getApplicationContext()));
    }

    private void showWriteSettingsDialog() {
        // The negative button is hidden and dismissing does nothing, so the app carries on without
        // the permission. The positive button opens the system write-settings page for this
        // package.
        ConfirmDialogBuilder.create(this)
                .setTitle(getString(R.string.heading_permission_warning))
                .setMessage(getString(R.string.message_settings_permission))
                .setHideNegativeButton(true)
                .setTextColor(themedContentColor)
                .setBackgroundTint(backgroundColor)
                .setIconRes(R.drawable.icd_warning)
                .setListener(new ConfirmDialogListener() {
                    @Override
                    public final void onPositive() {
                        if (DeviceCapabilities.isMarshmallowOrLater()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                        }
                    }

                    @Override
                    public final void onNegative() {
                    }

                    @Override
                    public final void onDismiss() {
                    }
                })
                .show();
    }

    /**
     * Needs playerService to be set. It is only called from the player connection and the player
     * listener callbacks, after the service reference has been assigned. With no current track,
     * the intro layout is shown instead of the controls.
     */
    public final void updatePlaybackControls() {
        NavigationView navigationView = binding.navView;
        RelativeLayout header = (RelativeLayout) navigationView.getHeaderView(0);

        final RelativeLayout controlsLayout = header.findViewById(R.id.lyt_playback_controls);
        RelativeLayout introLayout = header.findViewById(R.id.lyt_intro);

        if (playerService.getCurrentTrack() != null) {
            MediaItem preview = playerService.getCurrentTrack();

            introLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.VISIBLE);

            ImageButton previous = header.findViewById(R.id.ibn_previous);
            ImageButton backward = header.findViewById(R.id.ibn_backward);
            final ImageButton play_pause = header.findViewById(R.id.ibn_play_pause);
            ImageButton forward = header.findViewById(R.id.ibn_forward);
            ImageButton next = header.findViewById(R.id.ibn_next);
            ImageView thumbnail = header.findViewById(R.id.iv_thumbnail);
            TextView title = header.findViewById(R.id.tv_current_playing);
            final TextView duration = header.findViewById(R.id.tv_duration);
            final ProgressBar progressBar = header.findViewById(R.id.prg_media);

            if (playerService.isPlaying()) {
                play_pause.setImageResource(R.drawable.ic_pause);
            } else {
                play_pause.setImageResource(R.drawable.ic_play);
            }

            controlsLayout.setOnClickListener(new StartPlayerClickListener(MainActivity.this));
            previous.setOnClickListener(new PreviousClickListener(MainActivity.this));
            backward.setOnClickListener(new BackwardClickListener(MainActivity.this));
            // Every call sets new listeners on the header buttons. The play/pause listener gets
            // its own button so it can swap the icon.
            play_pause.setOnClickListener(new ButtonClickListener(MainActivity.this, play_pause));
            forward.setOnClickListener(new ForwardClickListener(MainActivity.this));
            next.setOnClickListener(new NextClickListener(MainActivity.this));

            AppRequestManager requestManager = (AppRequestManager) Glide.with(MainActivity.this);
            // The thumbnail URI is used when present, with the media path as the fallback.
            // LocalMedia items get the media placeholder and all others the audio one.
            requestManager.loadDrawable(preview.getThumbnailUri() != null ? preview.getThumbnailUri() : preview.getPath()).dontTransform().withPlaceholder(preview instanceof LocalMedia ? R.drawable.ic_default_media : R.drawable
                    .ic_default_audio).into(thumbnail);
            title.setText(preview.getTitle());

            // Each call replaces the running loop with a new one. A duration of 0 or less stops the
            // loop after the first run without touching the progress text.
            progressHandler.removeCallbacksAndMessages(null);
            // Refreshes the play state and progress until playback stops
            progressHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The icon is re-read on every run, so a toggle from the notification or
                    // elsewhere shows up within 100 ms.
                    if (playerService.isPlaying()) {
                        play_pause.setImageResource(R.drawable.ic_pause);
                    } else {
                        play_pause.setImageResource(R.drawable.ic_play);
                    }

                    long currentDuration = playerService.getPosition();
                    long totalDuration = playerService.getDuration();

                    if (totalDuration > 0) {
                        // Progress is in thousandths of the duration. For example, position 30000
                        // of 120000 gives 30000 * 1000 / 120000 = 250.
                        long val = (currentDuration * 1000) / totalDuration;
                        progressBar.setProgress((int) val);

                        // A stopped player shows 0 against the total and is not re-posted, which
                        // ends the loop until the next updatePlaybackControls call.
                        if (playerService.isStopped()) {
                            duration.setText(TimeUtils.formatDuration(0L).concat(" / ").concat(TimeUtils.formatDuration(totalDuration)));
                        } else {
                            duration.setText(TimeUtils.formatDuration(currentDuration).concat(" / ").concat(TimeUtils.formatDuration(totalDuration)));
                            progressHandler.postDelayed(this, 100);
                        }
                    }
                }
            });
        } else {
            introLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is set to the state expected after the toggle, before the service has handled the
     * broadcast. While the progress loop runs, it replaces the icon with the real state.
     */
    final void sendPlayPauseBroadcast(ImageButton play_pause) {
        if (playerService.isPlaying()) {
            play_pause.setImageResource(R.drawable.ic_play);
        } else {
            play_pause.setImageResource(R.drawable.ic_pause);
        }
        sendBroadcast(new Intent("uk.adevstudio.hd.video.player4k.action_play"));
    }

    @Override
    public final void onTrackChanged(int trackIndex, MediaItem item) {
        updatePlaybackControls();
    }

    @Override
    public final void onPlaybackPreparing() {
        updatePlaybackControls();
    }

    @Override
    public final void onPlaybackReady() {

        // && binds tighter than ||, so this reads: mode 1, or mode 3 on the last playlist item.
        // For example, with mode 3, a playlist of 5 and current index 4, 4 + 1 == 5, so playback
        // stops and the header is redrawn.
        if (repeatPrefs.getRepeatMode() == 1 || repeatPrefs.getRepeatMode() == 3 && playerService.getPlaylist() != null && playerService.getCurrentIndex() + 1 == playerService.getPlaylist().size()) {
            playerService.stop();
            updatePlaybackControls();
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // The category items map to purpose codes -1, 1, 2 and 3 for showMediaCategory. Settings
        // is only recorded here and opened from onDrawerClosed, so it starts after the drawer has
        // finished closing.
        switch (item.getItemId()) {
            case R.id.nav_directories:
                showMediaCategory(-1);
                break;

            case R.id.nav_videos:
                showMediaCategory(1);
                break;

            case R.id.nav_audios:
                showMediaCategory(2);
                break;

            case R.id.nav_media:
                showMediaCategory(3);
                break;

            case R.id.nav_rate:
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

                // These flags open the store page in its own task, which is not kept in history.
                rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(rateAppIntent);
                } catch (final ActivityNotFoundException e) {
                    // With no app to handle the market URI, the same listing opens as a web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;

            case R.id.nav_share:
                String urlToShare = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String title = this.getResources().getString(R.string.app_name);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                intent.putExtra(Intent.EXTRA_SUBJECT, title);

                startActivity(Intent.createChooser(intent, "Share Via"));
                break;

            case R.id.nav_settings:
                pendingNavAction = R.id.nav_settings;
                break;
        }

        // The drawer closes for every item, and returning true marks the item as selected.
        binding.drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Calling startService on a worker that is already running delivers one more start command to
     * it, carrying "reset_time_flag". The spinner is only shown when asked for; this method does
     * not hide it.
     */
    public final void startWorkerService(boolean displayProgressBar) {
        if (displayProgressBar) {
            binding.appBarMain.contentMain.loadingProgress.setVisibility(View.VISIBLE);
        }
        Intent workerServiceIntent = new Intent(MainActivity.this, WorkerService.class);
        workerServiceIntent.putExtra("reset_time_flag", true);

        startService(workerServiceIntent);
    }

    /**
     * Acts only when a MediaListFragment fills the container. It goes back as the back key would,
     * then restarts the worker without showing the spinner.
     */
    public final void handleBackFromDirectory() {
        Fragment mediaFragment = fragmentManager.findFragmentById(R.id.lyt_fragment);

        if (mediaFragment != null && mediaFragment instanceof MediaListFragment) {
            onBackPressed();
            startWorkerService(false);
        }
    }

    /**
     * Takes a DrawerLayout lock-mode constant, letting fragments lock or unlock the drawer.
     */
    public final void setDrawerLock(int mode) {
        binding.drawerLayout.setDrawerLockMode(mode);
    }

    public final int getThemedContentColor() {
        return themedContentColor;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final void setProgressVisibility(int visibility) {
        binding.appBarMain.contentMain.loadingProgress.setVisibility(visibility);
    }

    public final void setToolbarTitle(String title) {
        binding.appBarMain.toolbar.setTitle(title);
    }
}
