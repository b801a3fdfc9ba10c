/*
 * Holds typed references to the 35 identified views of the video player's controller overlay.
 * These are a top bar with back, menu and title; volume and brightness bars with an image,
 * percentage and info text; a more-options area with a list of options; the time and seek bar row;
 * the playback buttons; a coordinator layout; and several margin and night-mode views. The
 * constructor finds them all in a single mapBindings pass over the static table and assigns each
 * slot to a field, with the root at 0. No data is bound, so the dirty flag only records whether
 * the scheduled rebind has run.
 */
package uk.hd.video.player.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import uk.hd.video.player.R;
import uk.hd.video.player.Ui.CustomViews.TouchableRecyclerView;
import uk.hd.video.player.Ui.CustomViews.VerticalProgressBar;

public final class PlayerControllerBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 35 follow the insertion order here, and the constructor's casts read the same
     * numbers, so moving an id means changing both places.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.v_night_mode, 1);
        sViewsWithIds.put(R.id.v_right_margin, 2);
        sViewsWithIds.put(R.id.lyt_controller, 3);
        sViewsWithIds.put(R.id.lyt_top, 4);
        sViewsWithIds.put(R.id.v_top_margin, 5);
        sViewsWithIds.put(R.id.lyt_top_content, 6);
        sViewsWithIds.put(R.id.ibn_back, 7);
        sViewsWithIds.put(R.id.ibn_menu, 8);
        sViewsWithIds.put(R.id.tv_title, 9);
        sViewsWithIds.put(R.id.lyt_volume_brightness, 10);
        sViewsWithIds.put(R.id.lyt_prg_volume, 11);
        sViewsWithIds.put(R.id.prg_volume, 12);
        sViewsWithIds.put(R.id.lyt_prg_brightness, 13);
        sViewsWithIds.put(R.id.prg_brightness, 14);
        sViewsWithIds.put(R.id.iv_volume_brightness, 15);
        sViewsWithIds.put(R.id.tv_percentage, 16);
        sViewsWithIds.put(R.id.tv_info, 17);
        sViewsWithIds.put(R.id.lyt_more_options, 18);
        sViewsWithIds.put(R.id.ibn_more_options, 19);
        sViewsWithIds.put(R.id.rv_options, 20);
        sViewsWithIds.put(R.id.lyt_bottom, 21);
        sViewsWithIds.put(R.id.lyt_video_progress, 22);
        sViewsWithIds.put(R.id.tv_current_time, 23);
        sViewsWithIds.put(R.id.seek_bar, 24);
        sViewsWithIds.put(R.id.tv_end_time, 25);
        sViewsWithIds.put(R.id.lyt_controls, 26);
        sViewsWithIds.put(R.id.ibn_lock, 27);
        sViewsWithIds.put(R.id.ibn_previous, 28);
        sViewsWithIds.put(R.id.ibn_backward, 29);
        sViewsWithIds.put(R.id.ibn_play_pause, 30);
        sViewsWithIds.put(R.id.ibn_forward, 31);
        sViewsWithIds.put(R.id.ibn_next, 32);
        sViewsWithIds.put(R.id.ibn_media_queue, 33);
        sViewsWithIds.put(R.id.lyt_coordinator, 34);
        // v_bottom_margin takes slot 35, the highest, so mapBindings is called with a count of 36.
        sViewsWithIds.put(R.id.v_bottom_margin, 35);
    }
    // views
    public final ImageButton backButton;
    public final ImageButton backwardButton;
    public final ImageButton forwardButton;
    public final ImageButton lockButton;
    public final ImageButton mediaQueueButton;
    public final ImageButton menuButton;
    /**
     * Filled from slot 19, the view with id ibn_more_options, and declared as ImageView, so any
     * ImageView subclass at that id passes the cast.
     */
    public final ImageView moreOptionsImage;
    public final ImageButton nextButton;
    public final ImageButton playPauseButton;
    public final RelativeLayout controllerLayout;
    public final RelativeLayout bottomLayout;
    /**
     * Filled from slot 18, lyt_more_options, which holds the options list area.
     */
    public final RelativeLayout moreOptionsLayout;
    /**
     * brightnessProgressBar and volumeProgressBar use the app's VerticalProgressBar, so the layout
     * must use that class at prg_brightness and prg_volume for the casts to succeed.
     */
    public final VerticalProgressBar brightnessProgressBar;
    public final FrameLayout brightnessProgressLayout;
    public final TextView currentTimeText;
    public final TextView endTimeText;
    /**
     * bottomMarginView and the other margin and night-mode fields are typed as plain View, so any
     * widget at those ids passes the cast.
     */
    public final View bottomMarginView;
    public final LinearLayout videoProgressLayout;
    public final LinearLayout controlsLayout;
    public final SeekBar seekBar;
    public final TextView infoText;
    /**
     * The list at rv_options is typed as the app's TouchableRecyclerView, so a plain RecyclerView
     * there would fail the cast.
     */
    public final TouchableRecyclerView optionsRecyclerView;
    public final View rightMarginView;
    public final RelativeLayout rootLayout;
    public final RelativeLayout topContentLayout;
    public final RelativeLayout topLayout;
    public final ImageButton previousButton;
    public final TextView percentageText;
    public final VerticalProgressBar volumeProgressBar;
    public final FrameLayout volumeProgressLayout;
    public final ImageView volumeBrightnessImage;
    public final RelativeLayout volumeBrightnessLayout;
    public final View nightModeView;
    public final TextView titleText;
    public final View topMarginView;
    public final CoordinatorLayout coordinatorLayout;

    public PlayerControllerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 36 slots: the root at 0 plus the 35 ids above. Each of slots 0 to 35 is read exactly
        // once below.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds);
        this.backButton = (ImageButton) bindings[7];
        this.backwardButton = (ImageButton) bindings[29];
        this.forwardButton = (ImageButton) bindings[31];
        this.lockButton = (ImageButton) bindings[27];
        this.mediaQueueButton = (ImageButton) bindings[33];
        this.menuButton = (ImageButton) bindings[8];
        this.moreOptionsImage = (ImageView) bindings[19];
        this.nextButton = (ImageButton) bindings[32];
        this.playPauseButton = (ImageButton) bindings[30];
        this.previousButton = (ImageButton) bindings[28];
        this.volumeBrightnessImage = (ImageView) bindings[15];
        this.bottomLayout = (RelativeLayout) bindings[21];
        this.controllerLayout = (RelativeLayout) bindings[3];
        this.controlsLayout = (LinearLayout) bindings[26];
        // Slot 34 must be the design support library's CoordinatorLayout, or the cast throws
        // ClassCastException.
        this.coordinatorLayout = (CoordinatorLayout) bindings[34];
        this.moreOptionsLayout = (RelativeLayout) bindings[18];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's plain tag; setRootTag(root) below then ties the view to this binding.
        this.rootLayout.setTag(null);
        this.brightnessProgressLayout = (FrameLayout) bindings[13];
        this.volumeProgressLayout = (FrameLayout) bindings[11];
        this.topLayout = (RelativeLayout) bindings[4];
        this.topContentLayout = (RelativeLayout) bindings[6];
        this.videoProgressLayout = (LinearLayout) bindings[22];
        this.volumeBrightnessLayout = (RelativeLayout) bindings[10];
        this.brightnessProgressBar = (VerticalProgressBar) bindings[14];
        this.volumeProgressBar = (VerticalProgressBar) bindings[12];
        this.optionsRecyclerView = (TouchableRecyclerView) bindings[20];
        this.seekBar = (SeekBar) bindings[24];
        this.currentTimeText = (TextView) bindings[23];
        this.endTimeText = (TextView) bindings[25];
        this.infoText = (TextView) bindings[17];
        this.percentageText = (TextView) bindings[16];
        this.titleText = (TextView) bindings[9];
        this.bottomMarginView = (View) bindings[35];
        this.nightModeView = (View) bindings[1];
        this.rightMarginView = (View) bindings[2];
        this.topMarginView = (View) bindings[5];
        setRootTag(root);
        // The lock matches the one in executeBindings() and hasPendingBindings(), so the flag write is seen by whichever thread
        // calls them.
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        // requestRebind() runs last, once all 35 view fields and the flags are set.
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        // Forces a new pass: sets the flags to 1 and schedules a rebind, which in this class only
        // clears them.
        synchronized(this) {
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts no variable ids; the false result tells the caller that nothing was set.
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected final void executeBindings() {
        synchronized(this) {
                // No view is written here; the pass only resets the flags to 0.
                this.mDirtyFlags = 0x0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // non-zero while bindings are pending
    private long mDirtyFlags = 0xffffffffffffffffL;

}
