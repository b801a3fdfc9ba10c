/*
 * Builds and drives the on-screen player overlay: the Builder stores listeners and the media item,
 * then attachTo inflates the layout in initViews, records the parent container, places the
 * inflated root inside this view and fades the controls in. A ControlsHandler shared by every path
 * runs three delayed messages: a 100 ms progress refresh loop, a 6000 ms auto-hide timer that each
 * interaction restarts, and a 500 ms fade of the info text. Touches on the view become taps that
 * toggle the controls, or horizontal seek, right-half volume, left-half brightness and two-finger
 * zoom gestures, all blocked except taps while locked. initViews reads currentItem's title, so
 * withItem has to run before attachTo.
 */
package uk.hd.video.player.Ui.controls;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.lang.ref.WeakReference;
import java.util.Locale;

import uk.hd.video.player.Activities.PlayerActivity;
import uk.hd.video.player.R;
import uk.hd.video.player.Ui.CustomViews.ResizeableSurfaceView;
import uk.hd.video.player.Ui.CustomViews.TouchableRecyclerView;
import uk.hd.video.player.adapter.OptionsAdapter;
import uk.hd.video.player.animation.ViewAnimator;
import uk.hd.video.player.util.BrightnessUtils;
import uk.hd.video.player.util.ScreenUtils;
import uk.hd.video.player.util.TimeUtils;
import uk.hd.video.player.util.VolumeUtils;
import uk.hd.video.player.databinding.PlayerControllerBinding;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.listener.PlayerControls;
import uk.hd.video.player.listener.ProgressListener;
import uk.hd.video.player.preferences.DefaultPreferences;
import uk.hd.video.player.preferences.PlayerPreferences;

public final class PlayerControlsView extends FrameLayout {
    /**
     * Arbitrary Message.what codes for the handler; they only need to differ from each other.
     */
    private static final int             MESSAGE_SHOW_PROGRESS    = 2356;
    private static final int             MESSAGE_FADE_OUT         = 2367;
    private static final int             MESSAGE_UI_ANIMATE       = 2565;
    /**
     * Receives seek, next, previous, rewind and queue requests; null-checked at most call sites,
     * and its absence makes ControlsHandler ignore every message.
     */
    PlayerControls                             playerListener;
    private       PlayerControlsCallback       callback;
    private       DefaultPreferences settings;
    private       ProgressListener            menuListener;
    private       OnActionListener             actionListener;
    PlayerControllerBinding        binding;
    Snackbar resumeSnackbar;
    ControlsHandler              handler;
    private OptionsAdapter       optionsAdapter;
    private ViewGroup            container;
    private boolean              locked;
    private boolean              controlsVisible;
    /**
     * Down point of the current touch and the moving anchor that deltas are measured from once a
     * gesture has started; -1 means not set yet.
     */
    private float                downX                    = -1, downY = -1, lastX = -1, lastY = -1;
    private int                  maxBrightness;
    /**
     * Brightness on a 0..100 scale when the vertical swipe began; ACTION_UP resets it to -1.
     */
    private float                startBrightness;
    private int                  maxVolume;
    /**
     * Stream volume when the vertical swipe began; adjustVolume adds the swipe delta to this fixed
     * value rather than to the live volume.
     */
    private int                  startVolume;
    private boolean              verticalSwipe            = false;
    private int                  gesture                  = TouchGesture.NONE;
    /**
     * Playback position when a horizontal seek began, used to show the signed jump in the overlay
     * text; -1 outside a seek.
     */
    private int                  seekStartPosition        = -1;
    /**
     * Finger distance at the last zoom step, the reference the next pinch change is compared
     * against.
     */
    private float                pinchDistance;
    /**
     * True once seekBy has paused playback, so ACTION_UP knows to resume and restart the progress
     * loop.
     */
    private boolean              seeking;
    private int                  touchSlop;
    private MediaItem            currentItem;
    WeakReference<PlayerActivity>       activityRef;
    private PlayerPreferences   playerPrefs;
    private boolean              inPopupMode;
    private boolean              autoPlay;
    /**
     * Set only by togglePlayPause; when true, the end of a seek or seek-bar drag leaves playback
     * paused instead of resuming it.
     */
    boolean              paused;
    public PlayerControlsView(PlayerActivity activity) {
        super(activity);
        this.activityRef = new WeakReference<>(activity);
        this.callback = activity;
        settings = new DefaultPreferences(activity);
        playerPrefs = new PlayerPreferences(activity);
    }

    /**
     * Inflates the binding detached from any parent, wires every control to this view and creates
     * the handler. The handler is assigned at the end, but the listeners only read the field when
     * they fire, which happens after this method returns.
     */
    public final void initViews() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.view_video_controller, null, false);
        TouchableRecyclerView recyclerView = binding.optionsRecyclerView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        optionsAdapter = new OptionsAdapter(activityRef.get());
        // Any option tap restarts the hide timer before the action is forwarded.
        optionsAdapter.setOptionsListener(action -> {
            scheduleHideControls();
            if (actionListener != null) {
                actionListener.onAction(action);
            }
        });
        recyclerView.setAdapter(optionsAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // One snackbar instance is kept so hide can dismiss it and showResumeHint can show it
        // again; its action seeks back to the start.
        resumeSnackbar = Snackbar.make(binding.coordinatorLayout, "Resuming from where it stopped.", Snackbar.LENGTH_LONG).setAction("Start Over", new RestartPlaybackListener(this));
        updateBackground();
        binding.titleText.setText(currentItem.getTitle());
        binding.topLayout.setOnClickListener(new RecyclerTapListener(this));
        binding.backButton.setOnClickListener(new BackButtonListener(this));
        binding.menuButton.setOnClickListener(v -> {
            // The auto-hide timer is stopped while the popup is open so the controls cannot fade
            // underneath it.
            handler.removeMessages(MESSAGE_FADE_OUT);
            Context context = new ContextThemeWrapper(getContext(), R.style.PopupMenuStyle);
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.inflate(R.menu.menu_player);
            if (playerPrefs.isBackgroundMode()) {
                popupMenu.getMenu().findItem(R.id.action_background_play).setChecked(true);
            }
            // Repeat mode codes 0 to 4 each tick one menu item; any other value leaves all five
            // unchecked.
            switch (playerPrefs.getRepeatMode()) {
                case 0: popupMenu.getMenu().findItem(R.id.action_shuffle).setChecked(true);     break;
                case 1: popupMenu.getMenu().findItem(R.id.action_play_single).setChecked(true); break;
                case 2: popupMenu.getMenu().findItem(R.id.action_loop_single).setChecked(true); break;
                case 3: popupMenu.getMenu().findItem(R.id.action_play_all).setChecked(true);    break;
                case 4: popupMenu.getMenu().findItem(R.id.action_loop_all).setChecked(true);    break;
                default: break;
            }

            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(item -> {
                // Delete and details hide the controls before the click is passed on to the menu
                // listener.
                if (item.getItemId() == R.id.action_delete || item.getItemId() == R.id.action_details) {
                    hide();
                }
                if (menuListener != null) {
                    menuListener.onMenuItemClick(item.getItemId());
                }
                return false;
            });
            popupMenu.setOnDismissListener(new PreviewTapListener(this));
        });
        binding.moreOptionsImage.setOnClickListener(new ControlsPanelListener(this));
        // Any touch on the options list restarts the hide timer, so scrolling it keeps the
        // controls up.
        recyclerView.setTouchListener(new TouchableRecyclerView.TouchListener() {
            @Override
            public final void onTouchDown() {
                scheduleHideControls();
            }

            @Override
            public final void onTouchMove() {
                scheduleHideControls();
            }

            @Override
            public final void onTouchUp() {
                scheduleHideControls();
            }
        });

        binding.bottomLayout.setOnClickListener(new OverlayTapListener(this));
        binding.lockButton.setOnClickListener(new ToggleLockListener(this));
        binding.previousButton.setOnClickListener(new PlayPreviousListener(this));
        binding.nextButton.setOnClickListener(new PlayNextListener(this));
        binding.backwardButton.setOnClickListener(new RewindListener(this));
        binding.forwardButton.setOnClickListener(new FastForwardListener(this));
        binding.playPauseButton.setOnClickListener(new PlayPauseListener(this));
        binding.mediaQueueButton.setOnClickListener(new StopPlaybackListener(this));
        binding.endTimeText.setOnClickListener(new RepeatListener(this));
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback and stops both the hide timer and the progress loop, so
                // the loop cannot move the thumb away from the finger.
                activityRef.get().pausePlayback(false);
                handler.removeMessages(MESSAGE_FADE_OUT);
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                long duration = activityRef.get().getDuration();
                // The seek bar runs 0..1000, so progress is scaled back to a position; e.g.
                // progress 250 of duration 120000 gives 30000.
                long newPosition = (duration * progress) / 1000L;
                binding.currentTimeText.setText(TimeUtils.formatDuration(newPosition));

                if (playerListener != null) {
                    playerListener.seekTo((int) newPosition);
                }
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Restarts the progress loop, sets a fresh 6000 ms hide only if none is pending,
                // and resumes playback unless the user had paused it.
                handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                if (!handler.hasMessages(MESSAGE_FADE_OUT)) {
                    handler.sendEmptyMessageDelayed(MESSAGE_FADE_OUT, 6000);
                }
                if (!paused) {
                    activityRef.get().resumePlayback();
                }
            }
        });

        handler = new ControlsHandler(this);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // With no AudioManager maxVolume stays 0.
        maxVolume = audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    /**
     * Rewinds the new item to 0, resets title and seek bar, and shows the controls.
     */
    public final void setMediaItem(MediaItem item) {
        currentItem = item;
        if (playerListener != null) {
            playerListener.seekTo(0);
        }

        binding.titleText.setText(item.getTitle());
        binding.seekBar.setProgress(0);
        show();
    }

    final void restartPlayback() {
        playerListener.seekTo(0);
    }

    final void onRecyclerTouch() {
        scheduleHideControls();
    }

    final void onBackButtonTap() {
        activityRef.get().onBackPressed();
    }

    final void onPreviewTap() {
        scheduleHideControls();
    }

    /**
     * Slides the options panel in from below or out again depending on whether it is currently
     * visible.
     */
    final void toggleControlsPanel() {
        scheduleHideControls();
        if (binding.optionsRecyclerView.getVisibility() != View.VISIBLE) {
            // The panel moves up from its own height to 0 while fading in, and the more-options
            // icon moves with it; the panel becomes visible when the animation starts and the icon
            // switches to its close state when it ends.
            ViewAnimator.forView(binding.optionsRecyclerView).whenReady(animator -> animator.animate()
                    .translateY(binding.optionsRecyclerView.getHeight(), 0)
                    .duration(300L)

                    .matchDuration(binding.optionsRecyclerView)
                    .fade(0, 1)
                    .duration(300L)

                    .matchDuration(binding.moreOptionsImage)
                    .translateY(binding.optionsRecyclerView.getHeight(), 0)
                    .duration(300L)

                    .withStartAction(() -> binding.optionsRecyclerView.setVisibility(View.VISIBLE))
                    .withEndAction(() -> binding.moreOptionsImage.setImageResource(R.drawable.ic_more_close)));
        }
        else {
            slideOutPanel(300, -1);
        }
    }

    final void onOverlayTap() {
        scheduleHideControls();
    }

    /**
     * Locking hides the top bar and options row with GONE but the playback buttons with INVISIBLE,
     * so the bottom layout keeps its size and the lock button stays in place; unlocking reverses
     * each step.
     */
    final void toggleLock() {
        scheduleHideControls();
        if (locked) {
            locked = false;
            binding.topLayout.setVisibility(VISIBLE);
            binding.moreOptionsLayout.setVisibility(VISIBLE);
            binding.videoProgressLayout.setVisibility(VISIBLE);
            binding.previousButton.setVisibility(VISIBLE);
            binding.playPauseButton.setVisibility(VISIBLE);
            binding.nextButton.setVisibility(VISIBLE);
            binding.mediaQueueButton.setVisibility(VISIBLE);
            // Rewind and fast-forward are only toggled on screens that are not small.
            if (!ScreenUtils.isSmallScreen(getContext())) {
                binding.backwardButton.setVisibility(VISIBLE);
                binding.forwardButton.setVisibility(VISIBLE);
            }
            binding.bottomLayout.setBackgroundResource(R.drawable.shadow_gradient_90);
            binding.lockButton.setImageResource(R.drawable.ic_unlock);
            // The unlocked button gets 18 dp padding and the locked one 9 dp.
            int padding = (int) ScreenUtils.dpToPx(activityRef.get(), 18);
            binding.lockButton.setPadding(padding, padding, padding, padding);
        }
        else {
            locked = true;
            binding.topLayout.setVisibility(GONE);
            binding.moreOptionsLayout.setVisibility(GONE);
            // An open options panel is removed with a zero-length slide when locking.
            if (binding.optionsRecyclerView.getVisibility() == VISIBLE) {
                slideOutPanel(0, -1);
            }
            binding.videoProgressLayout.setVisibility(INVISIBLE);
            binding.previousButton.setVisibility(INVISIBLE);
            binding.playPauseButton.setVisibility(INVISIBLE);
            binding.nextButton.setVisibility(INVISIBLE);
            binding.mediaQueueButton.setVisibility(INVISIBLE);
            if (!ScreenUtils.isSmallScreen(getContext())) {
                binding.backwardButton.setVisibility(INVISIBLE);
                binding.forwardButton.setVisibility(INVISIBLE);
            }
            binding.bottomLayout.setBackgroundColor(Color.TRANSPARENT);
            binding.lockButton.setImageResource(R.drawable.ic_lock);
            int padding = (int) ScreenUtils.dpToPx(activityRef.get(), 9);
            binding.lockButton.setPadding(padding, padding, padding, padding);
        }
    }

    final void playPrevious() {
        scheduleHideControls();
        if (playerListener != null) {
            playerListener.playPrevious();
        }
    }

    final void playNext() {
        scheduleHideControls();
        if (playerListener != null) {
            playerListener.playNext();
        }
    }

    final void rewind() {
        scheduleHideControls();
        if (playerListener != null) {
            playerListener.rewind();
        }
    }

    final void fastForward() {
        scheduleHideControls();
        if (playerListener != null) {
            playerListener.fastForward();
        }
    }

    /**
     * The icon shows the action now available: play after pausing, pause after resuming.
     */
    final void togglePlayPause() {
        scheduleHideControls();
        if (activityRef.get().isPlaying()) {
            binding.playPauseButton.setImageResource(R.drawable.ic_play);
            paused = true;
            activityRef.get().pausePlayback(true);
        }
        else {
            binding.playPauseButton.setImageResource(R.drawable.ic_pause);
            paused = false;
            activityRef.get().resumePlayback();
        }
    }

    final void showMediaQueue() {
        hide();
        if (playerListener != null) {
            playerListener.showMediaQueue();
        }
    }

    final void onRepeatTap() {
        scheduleHideControls();
    }

    public final boolean isInPopupMode() {
        return inPopupMode;
    }

    /**
     * Popup mode removes rewind and fast-forward and re-applies the navigation-bar margins.
     */
    public final void enterPopupMode() {
        inPopupMode = true;
        binding.backwardButton.setVisibility(GONE);
        binding.forwardButton.setVisibility(GONE);
        updateMarginVisibility();
    }

    public final void exitPopupMode() {
        inPopupMode = false;
        // The buttons return only when the controls are not locked, since the locked state keeps
        // them hidden.
        if (!locked) {
            binding.backwardButton.setVisibility(VISIBLE);
            binding.forwardButton.setVisibility(VISIBLE);
        }
        updateMarginVisibility();
    }

    /**
     * Shows the spacer on the side where the navigation bar sits: bottom margin when the bar is at
     * the bottom, right margin otherwise; nothing changes without a navigation bar.
     */
    private void updateMarginVisibility() {
        if (ScreenUtils.hasNavigationBar(activityRef.get())) {
            if (!ScreenUtils.isNavigationBarAtBottom(activityRef.get())) {
                binding.bottomMarginView.setVisibility(GONE);
                binding.rightMarginView.setVisibility(VISIBLE);
            }
            else {
                binding.bottomMarginView.setVisibility(VISIBLE);
                binding.rightMarginView.setVisibility(GONE);
            }
        }
    }

    /**
     * Places the inflated root as the only child of this view and sizes the spacer views: top
     * spacer to the status bar height, and with a navigation bar a bottom spacer below the
     * controls plus a right spacer as wide as the bar height.
     */
    private void updateOrientationLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        removeAllViews();
        addView(binding.getRoot(), params);

        RelativeLayout.LayoutParams topMarginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(activityRef.get()));
        topMarginParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        binding.topMarginView.setLayoutParams(topMarginParams);

        if (ScreenUtils.hasNavigationBar(activityRef.get())) {
            RelativeLayout.LayoutParams bottomMarginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getNavigationBarHeight(activityRef.get()));
            bottomMarginParams.addRule(RelativeLayout.BELOW, binding.controlsLayout.getId());
            binding.bottomMarginView.setLayoutParams(bottomMarginParams);

            RelativeLayout.LayoutParams rightMarginParams = new RelativeLayout.LayoutParams(ScreenUtils.getNavigationBarHeight(activityRef.get()), ViewGroup.LayoutParams.MATCH_PARENT);
            rightMarginParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            binding.rightMarginView.setLayoutParams(rightMarginParams);
            if (!ScreenUtils.isNavigationBarAtBottom(activityRef.get())) {
                binding.bottomMarginView.setVisibility(GONE);
            }
            else {
                binding.rightMarginView.setVisibility(GONE);
            }
        }
    }

    /**
     * Fades the controls in when hidden, otherwise just makes sure the progress loop runs; either
     * way it refreshes the play icon, the progress and the hide timer. A null container ends the
     * call before anything else happens.
     */
    private void show() {
        if (!controlsVisible) {
            if (container == null) {
                return;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This view is added to the container only when the container holds exactly two
            // children; any other count leaves the hierarchy as it is.
            if (container.getChildCount() == 2) {
                container.addView(this, params);
            }

            ViewAnimator.forView(binding.topLayout).whenReady(animator -> animator.animate()
                    .fade(0, 1).duration(300L)

                    .matchDuration(binding.moreOptionsLayout)
                    .fade(0, 1).duration(300L)

                    .matchDuration(binding.bottomLayout)
                    .fade(0, 1).duration(300L)

                    .withStartAction(() -> {
                        // controlsVisible turns true only when the fade starts, not when show is
                        // called, and the progress loop is started at that same moment.
                        controlsVisible = true;
                        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                        // While locked only the bottom layout returns, as the top bar and options
                        // row stay hidden.
                        if (locked) {
                            binding.bottomLayout.setVisibility(VISIBLE);
                        }
                        else {
                            binding.topLayout.setVisibility(VISIBLE);
                            binding.moreOptionsLayout.setVisibility(VISIBLE);
                            binding.bottomLayout.setVisibility(VISIBLE);
                        }
                    }));

            ViewAnimator.forView(binding.rightMarginView).whenReady(animator -> animator.animate()
                    .fade(0, 1)
                    .duration(300L));
        }
        else if (!handler.hasMessages(MESSAGE_SHOW_PROGRESS)) {
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }

        if (activityRef.get().isPlaying()) {
            binding.playPauseButton.setImageResource(R.drawable.ic_pause);
        }
        else {
            binding.playPauseButton.setImageResource(R.drawable.ic_play);
        }

        updateProgress();
        scheduleHideControls();
        // These flags lay the window out fullscreen while still letting the system bars show with
        // the controls.
        activityRef.get().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Cancels any pending hide and schedules a new one 6000 ms from now, so the controls stay up
     * as long as the user keeps interacting.
     */
    final void scheduleHideControls() {
        int timeout = 6000;
        handler.removeMessages(MESSAGE_FADE_OUT);
        handler.sendEmptyMessageDelayed(MESSAGE_FADE_OUT, timeout);
    }

    /**
     * Fades the controls out, stops the progress loop as the fade starts, closes the options panel
     * and resume snackbar, and on KitKat and above hides the system bars in immersive mode;
     * nothing happens without a container.
     */
    private void hide() {
        if (container != null) {
            ViewAnimator.forView(binding.topLayout).animate()
                    .fade(1, 0).duration(300L)

                    .matchDuration(binding.moreOptionsLayout)
                    .fade(1, 0).duration(300L)

                    .matchDuration(binding.bottomLayout)
                    .fade(1, 0).duration(300L)

                    .withStartAction(() -> {
                        controlsVisible = false;
                        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                    }).withEndAction(() -> {
                        // Views are set GONE only when the fade ends; while locked only the bottom
                        // layout was showing.
                        if (locked) {
                            binding.bottomLayout.setVisibility(GONE);
                        }
                        else {
                            binding.topLayout.setVisibility(GONE);
                            binding.moreOptionsLayout.setVisibility(GONE);
                            binding.bottomLayout.setVisibility(GONE);
                        }
                    });

            ViewAnimator.forView(binding.rightMarginView).whenReady(animator -> animator.animate()
                    .fade(1, 0)
                    .duration(300L));
            if (binding.optionsRecyclerView.getVisibility() == VISIBLE) {
                slideOutPanel(300, -1);
            }

            if (resumeSnackbar.isShown()) {
                resumeSnackbar.dismiss();
            }
            View decorView = activityRef.get().getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Slides the options panel down by its height while fading it out. txtInfoId -1 means nothing
     * else to show; any other id names a view inside this one to reveal once the panel is gone.
     */
    private void slideOutPanel(int duration, int txtInfoId) {
        ViewAnimator.forView(binding.optionsRecyclerView).whenReady(animator -> animator.animate()
                .translateY(0, binding.optionsRecyclerView.getHeight())
                .duration(duration)

                .matchDuration(binding.optionsRecyclerView)
                .fade(1, 0)
                .duration(duration)

                .matchDuration(binding.moreOptionsImage)
                .translateY(0, binding.optionsRecyclerView.getHeight())
                .duration(duration)

                .withEndAction(() -> {
                    binding.optionsRecyclerView.setVisibility(INVISIBLE);
                    binding.moreOptionsImage.setImageResource(R.drawable.ic_more_open);
                    if (txtInfoId != -1) {
                        findViewById(txtInfoId).setVisibility(VISIBLE);
                    }
                }));
    }

    /**
     * The seek bar uses a 0..1000 scale: position 30000 of duration 120000 gives 250. A zero or
     * negative duration leaves the thumb where it is. Buffer percent 0..100 is multiplied by 10 to
     * fit the same scale.
     */
    public final void updateProgress() {
        PlayerActivity activity = activityRef.get();
        long position = activity.getPosition();
        long duration = activity.getDuration();

        if (duration > 0) {
            long pos = 1000L * position / duration;
            binding.seekBar.setProgress((int) pos);
        }

        int percent = activity.getBufferPercentage();
        binding.seekBar.setSecondaryProgress(percent * 10);
        binding.endTimeText.setText(TimeUtils.formatDuration(duration));

        // During a transition the current time reads 0 rather than the old item's position.
        if (activity.isTransitioning()) {
            binding.currentTimeText.setText(TimeUtils.formatDuration(0));
            return;
        }

        binding.currentTimeText.setText(TimeUtils.formatDuration(position));
    }

    /**
     * Shows the text fully opaque and restarts a 500 ms timer, so it fades out 500 ms after the
     * last update during a continuous gesture.
     */
    public final void showOverlayText(String text) {
        binding.infoText.setAlpha(1f);
        binding.infoText.setText(text);
        handler.removeMessages(MESSAGE_UI_ANIMATE);
        if (!handler.hasMessages(MESSAGE_UI_ANIMATE)) {
            int timeout = 500;
            handler.sendEmptyMessageDelayed(MESSAGE_UI_ANIMATE, timeout);
        }
    }

    public final void showResumeHint() {
        resumeSnackbar.show();
    }

    public final void updateBackground() {
        // Night mode puts a colored overlay over the video; otherwise the overlay is transparent.
        if (playerPrefs.isNightMode()) {
            binding.nightModeView.setBackgroundColor(getResources().getColor(R.color.colorBlackA100));
        }
        else {
            binding.nightModeView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The gesture state is cleared on every new touch.
                performClick();
                downX = event.getX();
                downY = event.getY();
                gesture = TouchGesture.NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // While locked multi-touch and moves are refused, though a single tap still
                // reaches ACTION_UP and toggles the controls.
                if (locked) {
                    return false;
                }
                // Two fingers are down
                if (gesture == TouchGesture.NONE) {
                    gesture = TouchGesture.ZOOM;
                    pinchDistance = getPinchDistance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (locked) {
                    return false;
                }
                // measured from the down point until a gesture starts, then from the last anchor
                float deltaX = (gesture == TouchGesture.NONE) ? event.getX() - downX : event.getX() - lastX;
                float deltaY = (gesture == TouchGesture.NONE) ? event.getY() - downY : event.getY() - lastY;
                // horizontal swipe
                if (gesture == TouchGesture.NONE && Math.abs(deltaX) > 100) {
                    if (!ScreenUtils.isSmallScreen(getContext()) && binding.optionsRecyclerView.getVisibility() == VISIBLE) {
                        slideOutPanel(300, R.id.tv_info);
                    }
                    // Seeking starts with the anchor at the current point and the starting
                    // position recorded for the overlay's signed difference.
                    gesture = TouchGesture.SEEK;
                    lastX = event.getX();
                    lastY = event.getY();
                    seekStartPosition = (int) activityRef.get().getPosition();

                    // The timers are paused during the seek and restarted on ACTION_UP.
                    if (controlsVisible) {
                        handler.removeMessages(MESSAGE_FADE_OUT);
                        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                    }
                }
                // vertical swipe
                else if (gesture == TouchGesture.NONE && Math.abs(deltaY) > 100) {
                    if (!ScreenUtils.isSmallScreen(getContext()) && binding.optionsRecyclerView.getVisibility() == VISIBLE) {
                        slideOutPanel(300, R.id.lyt_volume_brightness);
                    }
                    else {
                        binding.volumeBrightnessLayout.setVisibility(VISIBLE);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    verticalSwipe = true;
                    // The raw touch X decides the control: right half of the screen adjusts
                    // volume, left half brightness.
                    if (event.getRawX() >= ScreenUtils.getScreenWidth(getContext(), ScreenUtils.SizeUnit.PIXELS) / 2.0f) {
                        // VOLUME
                        gesture = TouchGesture.VOLUME;
                        binding.volumeBrightnessImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_volume));
                        binding.brightnessProgressLayout.setVisibility(INVISIBLE);
                        binding.volumeProgressLayout.setVisibility(VISIBLE);
                        startVolume = VolumeUtils.getMusicVolume(getContext());
                    }
                    else if (event.getRawX() < ScreenUtils.getScreenWidth(getContext(), ScreenUtils.SizeUnit.PIXELS) / 2.0f) {
                        // BRIGHTNESS
                        gesture = TouchGesture.BRIGHTNESS;
                        binding.volumeBrightnessImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_brightness));
                        binding.volumeProgressLayout.setVisibility(INVISIBLE);
                        binding.brightnessProgressLayout.setVisibility(VISIBLE);
                        // Brightness is handled on a 0..100 scale. When the current brightness is
                        // not positive, startBrightness keeps its previous value.
                        maxBrightness = 100;
                        float currentBrightness = BrightnessUtils.getBrightness((Activity) getContext());
                        if (currentBrightness > 0) {
                            startBrightness = currentBrightness * 100;
                        }
                    }
                }

                // seek
                if (gesture == TouchGesture.SEEK) {
                    // A seek step fires once the finger is more than touchSlop past the anchor.
                    // The anchor is then set half a slop behind the finger, so with a slop of 16
                    // the next step needs roughly 8 more pixels in the same direction.
                    if (deltaX > touchSlop) { // FORWARD
                        seekBy(deltaX, SwipeDirection.FORWARD);
                        lastX = event.getX() - touchSlop / 2;
                    }
                    else if (deltaX < -touchSlop) { // BACKWARD
                        seekBy(-deltaX, SwipeDirection.BACKWARD);
                        lastX = event.getX() + touchSlop / 2;
                    }
                }
                // volume & brightness
                else if (gesture == TouchGesture.VOLUME || gesture == TouchGesture.BRIGHTNESS) {
                    // the first move after the gesture starts is skipped
                    if (verticalSwipe) {
                        // This move only clears the flag; lastY is not updated afterwards, so
                        // later deltas stay cumulative from the start point and are added to the
                        // starting volume or brightness.
                        verticalSwipe = false;
                        return true;
                    }
                    if (gesture == TouchGesture.VOLUME) { // volume
                        if (deltaY < 0) { // UP
                            adjustVolume(-deltaY, SwipeDirection.UP);
                        }
                        else { // DOWN
                            adjustVolume(deltaY, SwipeDirection.DOWN);
                        }
                    }
                    else if (gesture == TouchGesture.BRIGHTNESS) { // brightness
                        if (deltaY < 0) { // UP
                            adjustBrightness(-deltaY, SwipeDirection.UP);
                        }
                        else { // DOWN
                            adjustBrightness(deltaY, SwipeDirection.DOWN);
                        }
                    }
                }
                //  zoom
                else if (event.getPointerCount() == 2 && gesture == TouchGesture.ZOOM) {
                    // Each change in finger distance beyond touchSlop requests one zoom step and
                    // makes the current distance the new reference.
                    float distance = getPinchDistance(event);
                    if (distance - pinchDistance > touchSlop && callback != null) { // pinch out
                        int resizeMode = ResizeableSurfaceView.ResizeMode.ZOOM_IN;
                        callback.onResizeMode(resizeMode);
                        pinchDistance = distance;
                    }
                    else if (distance - pinchDistance < -touchSlop && callback != null) { // pinch in
                        int resizeMode = ResizeableSurfaceView.ResizeMode.ZOOM_OUT;
                        callback.onResizeMode(resizeMode);
                        pinchDistance = distance;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never became a gesture is a tap and toggles the controls.
                if (gesture == TouchGesture.NONE) {
                    if (!controlsVisible) {
                        show();
                    }
                    else {
                        hide();
                    }
                }
                else {
                    gesture = TouchGesture.NONE;
                }
                // All gesture start values are reset so the next gesture reads fresh ones.
                seekStartPosition = -1;
                startVolume = -1;
                startBrightness = -1;
                binding.volumeBrightnessLayout.setVisibility(GONE);

                // After a swipe seek, playback resumes unless the user had paused it, and the
                // progress loop and hide timer restart if the controls are visible.
                if (seeking) {
                    seeking = false;
                    if (!paused) {
                        activityRef.get().resumePlayback();
                    }
                    if (controlsVisible) {
                        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                        if (!handler.hasMessages(MESSAGE_FADE_OUT)) {
                            handler.sendEmptyMessageDelayed(MESSAGE_FADE_OUT, 6000);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the straight-line distance between the first two pointers, or 0 when fewer than two
     * are down.
     */
    private static float getPinchDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    /**
     * Pauses playback and turns the swipe distance into a time offset. Items of duration 60 or
     * less map the full screen width to the whole duration; longer ones map it to 80000, so on a
     * 1080 px screen a 108 px swipe moves 8000. The result is clamped to 0..duration, then sought,
     * shown in the seek bar and summarised in the overlay text.
     */
    private void seekBy(float deltaX, int swipeDirection) {
        PlayerActivity activity = activityRef.get();
        activity.pausePlayback(false);
        seeking = true;

        float duration;
        if (activity.getDuration() <= 60) {
            duration = (activity.getDuration() * deltaX / ScreenUtils.getScreenWidth(getContext(), ScreenUtils.SizeUnit.PIXELS));
        }
        else {
            duration = (80000 * deltaX / ScreenUtils.getScreenWidth(getContext(), ScreenUtils.SizeUnit.PIXELS));
        }

        if (swipeDirection == SwipeDirection.BACKWARD) {
            duration *= -1;
        }

        float position = activity.getPosition();
        position += duration;

        if (position < 0) {
            position = 0;
        }
        else if (position > activity.getDuration()) {
            position = activity.getDuration();
        }
        if (playerListener != null) playerListener.seekTo((int) position);
        updateProgress();
        int durationDiff = (int) (position - seekStartPosition);
        showOverlayText((durationDiff < 0 ? "-" : "+") + TimeUtils.formatDuration(Math.abs(durationDiff)) + "\n" + TimeUtils.formatDuration((long) position) + " / " + TimeUtils.formatDuration(activity.getDuration()));
    }

    private void adjustVolume(float deltaY, int swipeDirection) {
        // Half the screen height covers the full volume range: with maxVolume 15 on a 1920 px
        // screen, a 192 px swipe up adds 15 * 192 / 960 = 3 steps to startVolume, clamped to
        // 0..maxVolume.
        float delta = (maxVolume * deltaY / (ScreenUtils.getScreenHeight(getContext(), ScreenUtils.SizeUnit.PIXELS) / 2.0f));
        if (swipeDirection == SwipeDirection.DOWN) {
            delta *= -1;
        }
        int newVolume = startVolume + (int) delta;
        if (newVolume < 0) {
            newVolume = 0;
        }
        else if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }
        VolumeUtils.setMusicVolume(getContext(), newVolume);
        // The volume step is turned into a percentage for the progress bar and the label.
        int progress = newVolume * 100 / maxVolume;
        binding.volumeProgressBar.setProgress(progress);
        binding.percentageText.setText(String.format(Locale.ENGLISH, "%3d %%", progress));
    }

    private void adjustBrightness(float deltaY, int swipeDirection) {
        // Half the screen height covers the whole 0..100 range: a 96 px swipe on a 1920 px screen
        // changes brightness by 10 from startBrightness, clamped to 0..100.
        float delta = (maxBrightness * deltaY / (ScreenUtils.getScreenHeight(getContext(), ScreenUtils.SizeUnit.PIXELS) / 2.0f));
        if (swipeDirection == SwipeDirection.DOWN) {
            delta *= -1;
        }
        int newBrightness = (int) (startBrightness + delta);
        if (newBrightness < 0) {
            newBrightness = 0;
        }
        else if (newBrightness > maxBrightness) {
            newBrightness = maxBrightness;
        }
        BrightnessUtils.setBrightness((Activity) getContext(), newBrightness);
        binding.brightnessProgressBar.setProgress(newBrightness);
        binding.percentageText.setText(String.format(Locale.ENGLISH, "%3d %%", newBrightness));
    }

    public final void refreshOptions() {
        if (optionsAdapter != null) {
            optionsAdapter.notifyDataSetChanged();
        }
    }

    public final boolean isLocked() {
        return locked;
    }

    /**
     * Options shown in the panel, each with a fixed int key and a label that can be changed at run
     * time. The label lives on the shared enum constant, so setLabel affects every user of that
     * constant.
     */
    public enum ControlAction {
        SCREEN_ROTATION(0),
        SCREEN_RESIZE(1),
        REPEAT_MODE(2),
        POPUP_PLAY(3),
        BACKGROUND_PLAY(4),
        NIGHT_MODE(5),
        SLEEP_TIMER(6),
        MUTE_VOLUME(7);
        
        private static SparseArray<ControlAction> keyMap = new SparseArray<>();

        static {
            ControlAction[] viewActions = values();
            for (ControlAction action : viewActions) {
                // The lookup table is filled once from all constants; fromKey returns null for a
                // key that matches none of them.
                keyMap.put(action.key, action);
            }
        }

        private final int key;
        private String    label;

        ControlAction(int key) {
            this.key = key;
        }

        public static ControlAction fromKey(int key) {
            return keyMap.get(key);
        }

        public final String getLabel() {
            return label;
        }

        public final void setLabel(String title) {
            label = title;
        }
    }

    public interface OnActionListener {
        void onAction(ControlAction action);
    }

    public interface PlayerControlsCallback {
        void onResizeMode(int resizeMode);
    }

    /**
     * Runs the delayed UI work through messages. It keeps the view only weakly, so a message that
     * arrives after the view is gone does nothing, and every message is ignored while no player
     * listener is set.
     */
    static final class ControlsHandler extends Handler {
        private final WeakReference<PlayerControlsView> controlsRef;

        ControlsHandler(PlayerControlsView controls) {
            controlsRef = new WeakReference<>(controls);
        }

        @Override
        public final void handleMessage(Message msg) {
            PlayerControlsView controls = controlsRef.get();
            if (controls == null || controls.playerListener == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_UI_ANIMATE:
                    // Fades the info text to transparent over 300 ms once the overlay timer
                    // expires.
                    ViewAnimator.forView(controls.binding.infoText).animate().alpha(0f).duration(300L);
                    break;
                case MESSAGE_FADE_OUT:
                    controls.hide();
                    break;
                case MESSAGE_SHOW_PROGRESS:
                    controls.updateProgress();
                    // The progress loop repeats every 100 ms only while the controls are visible
                    // and isPlaying returns true. Otherwise it ends until a new
                    // MESSAGE_SHOW_PROGRESS is sent.
                    if (controls.controlsVisible) {
                        if (controls.activityRef.get().isPlaying()) {
                            msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                            sendMessageDelayed(msg, 100);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Collects the listeners and item before inflation. attachTo must be the last call: it
     * inflates the views, records the container, lays out the root and shows the controls, and
     * show depends on the container already being set.
     */
    public static final class Builder {
        private PlayerControlsView controls;

        public static Builder create(PlayerActivity activity) {
            Builder builder = new Builder();
            builder.controls = new PlayerControlsView(activity);
            return builder;
        }

        public final Builder withItem(MediaItem item) {
            controls.currentItem = item;
            return this;
        }

        public final Builder withAutoPlay(boolean autoPlay) {
            controls.autoPlay = autoPlay;
            return this;
        }

        public final Builder withMenuListener(ProgressListener listener) {
            controls.menuListener = listener;
            return this;
        }

        public final Builder withActionListener(OnActionListener listener) {
            controls.actionListener = listener;
            return this;
        }

        public final Builder withPlayerListener(PlayerControls listener) {
            controls.playerListener = listener;
            return this;
        }

        public final PlayerControlsView attachTo(ViewGroup container) {
            controls.initViews();
            controls.container = container;
            controls.updateOrientationLayout();
            controls.show();
            return controls;
        }
    }

    /**
     * Int codes for the gesture in progress, compared with == in onTouchEvent; NONE means no
     * gesture has started.
     */
    private static final class TouchGesture {
        public static final int NONE       = 1;
        public static final int SEEK       = 2;
        public static final int VOLUME     = 3;
        public static final int BRIGHTNESS = 4;
        public static final int ZOOM       = 5;

        private static final int[] GESTURES = new int[] {
                NONE,
                SEEK,
                VOLUME,
                BRIGHTNESS,
                ZOOM
        };
    }

    /**
     * Int codes passed to seekBy, adjustVolume and adjustBrightness; BACKWARD and DOWN flip the
     * sign of the computed change.
     */
    private static final class SwipeDirection {
        public static final int FORWARD  = 1;
        public static final int BACKWARD = 2;
        public static final int UP       = 3;
        public static final int DOWN     = 4;

        private static final int[] DIRECTIONS = new int[] {
                FORWARD,
                BACKWARD,
                UP,
                DOWN
        };
    }
}
