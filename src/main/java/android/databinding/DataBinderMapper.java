/*
 * Resolves data binding lookups for the app's layouts: getDataBinder turns a layout id and its
 * inflated root view into the matching binding object, and getLayoutId turns the tag on a layout's
 * root view into that layout id. A caller holding only a view can therefore find its layout first
 * and then its binding. Both lookups are fixed switch tables with no shared state. An unknown
 * layout gives null, and an unknown or null tag gives 0. convertBrIdToString names the single
 * bindable id the layouts have.
 */
package android.databinding;

import android.view.View;

import uk.hd.video.player.R;
import uk.hd.video.player.databinding.AlertDialogBinding;
import uk.hd.video.player.databinding.AppBarMainBinding;
import uk.hd.video.player.databinding.ContentMainBinding;
import uk.hd.video.player.databinding.FolderItemBinding;
import uk.hd.video.player.databinding.MainBinding;
import uk.hd.video.player.databinding.MediaListBinding;
import uk.hd.video.player.databinding.NoResultsBinding;
import uk.hd.video.player.databinding.OptionItemBinding;
import uk.hd.video.player.databinding.PermissionInfoBinding;
import uk.hd.video.player.databinding.PlayerControllerBinding;
import uk.hd.video.player.databinding.ScrollDialogBinding;
import uk.hd.video.player.databinding.SelectableVideoItemBinding;
import uk.hd.video.player.databinding.SplashBinding;
import uk.hd.video.player.databinding.SwipeRecyclerBinding;
import uk.hd.video.player.databinding.VideoBinding;
import uk.hd.video.player.databinding.VideoItemBinding;
import uk.hd.video.player.databinding.VideoSummaryItemBinding;
import uk.hd.video.player.databinding.WebViewBinding;

/**
 * Maps each layout bound through DataBindingUtil to its binding class, and each root tag
 * "layout/&lt;name&gt;_0" to its layout.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    /**
     * Each case builds the binding class for exactly one layout, passing in the component and the
     * layout's root view. Binding names do not follow layout names here (activity_player gives
     * VideoBinding, item_media_grid gives SelectableVideoItemBinding), so this switch is the only
     * link between them. Adding a bound layout means adding a case here and a matching tag in
     * getLayoutId.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_main:
                return new MainBinding(bindingComponent, view);
            case R.layout.app_bar_main:
                return new AppBarMainBinding(bindingComponent, view);
            case R.layout.content_main:
                return new ContentMainBinding(bindingComponent, view);
            case R.layout.activity_splash:
                return new SplashBinding(bindingComponent, view);
            case R.layout.activity_player:
                return new VideoBinding(bindingComponent, view);
            case R.layout.activity_about:
                return new WebViewBinding(bindingComponent, view);
            case R.layout.dialog_alert:
                return new AlertDialogBinding(bindingComponent, view);
            case R.layout.dialog_details:
                return new ScrollDialogBinding(bindingComponent, view);
            case R.layout.dialog_media_queue:
                return new MediaListBinding(bindingComponent, view);
            case R.layout.fragment_directories:
                return new SwipeRecyclerBinding(bindingComponent, view);
            case R.layout.fragment_info:
                return new PermissionInfoBinding(bindingComponent, view);
            case R.layout.fragment_media_items:
                return new NoResultsBinding(bindingComponent, view);
            case R.layout.item_directory:
                return new FolderItemBinding(bindingComponent, view);
            case R.layout.item_media_list:
                return new VideoItemBinding(bindingComponent, view);
            case R.layout.item_media_grid:
                return new SelectableVideoItemBinding(bindingComponent, view);
            case R.layout.item_media_queue:
                return new VideoSummaryItemBinding(bindingComponent, view);
            case R.layout.item_more_options:
                return new OptionItemBinding(bindingComponent, view);
            case R.layout.view_video_controller:
                return new PlayerControllerBinding(bindingComponent, view);
        }
        // Layout ids with no case fall through to null rather than raising an exception.
        return null;
    }

    /**
     * No bound layout has a merge root, so no binding spans several views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The tag has the form "layout/<name>_0", so "layout/item_directory_0" gives
     * R.layout.item_directory. Matching is exact and case sensitive, so any other text yields 0.
     */
    int getLayoutId(String tag) {
        // Switching on a null String throws a NullPointerException, so a view with no tag is
        // answered with 0 before the switch.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_main_0":
                return R.layout.activity_main;
            case "layout/app_bar_main_0":
                return R.layout.app_bar_main;
            case "layout/content_main_0":
                return R.layout.content_main;
            case "layout/activity_splash_0":
                return R.layout.activity_splash;
            case "layout/activity_player_0":
                return R.layout.activity_player;
            case "layout/activity_about_0":
                return R.layout.activity_about;
            case "layout/dialog_alert_0":
                return R.layout.dialog_alert;
            case "layout/dialog_details_0":
                return R.layout.dialog_details;
            case "layout/dialog_media_queue_0":
                return R.layout.dialog_media_queue;
            case "layout/fragment_directories_0":
                return R.layout.fragment_directories;
            case "layout/fragment_info_0":
                return R.layout.fragment_info;
            case "layout/fragment_media_items_0":
                return R.layout.fragment_media_items;
            case "layout/item_directory_0":
                return R.layout.item_directory;
            case "layout/item_media_list_0":
                return R.layout.item_media_list;
            case "layout/item_media_grid_0":
                return R.layout.item_media_grid;
            case "layout/item_media_queue_0":
                return R.layout.item_media_queue;
            case "layout/item_more_options_0":
                return R.layout.item_more_options;
            case "layout/view_video_controller_0":
                return R.layout.view_video_controller;
        }
        // 0 is never a valid resource id, which lets callers tell "no layout" apart from a real
        // one.
        return 0;
    }

    /**
     * The layouts declare no variables, so the only BR id is 0, "_all".
     */
    String convertBrIdToString(int id) {
        // Rejects ids outside the table. With its one entry, id 0 gives "_all", while -1 or 1 give
        // null instead of an ArrayIndexOutOfBoundsException.
        if (id < 0 || id >= BR_KEYS.length) {
            return null;
        }
        return BR_KEYS[id];
    }

    /**
     * Indexed by BR id; position 0 must stay "_all" for convertBrIdToString to name it.
     */
    private static final String[] BR_KEYS = new String[]{"_all"};
}
