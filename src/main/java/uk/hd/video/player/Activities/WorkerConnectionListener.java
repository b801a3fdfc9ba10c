/*
 * Reacts to WorkerService loading changes on MainActivity. On every change it hides the loading
 * spinner and stops a visible DirectoryFragment's refresh. It calls showMediaCategory(-1) only
 * when loading is true and MainActivity.lifecycleState is 2.
 */
package uk.hd.video.player.Activities;

import android.support.v4.app.Fragment;
import android.view.View;

import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.DirectoryFragment;

final class WorkerConnectionListener implements WorkerService.LoadingCallback {
    @Override
    public final void onLoadingChanged(boolean loading) {
        activity.binding.appBarMain.contentMain.loadingProgress.setVisibility(View.GONE);
        Fragment fragment = activity.fragmentManager.findFragmentByTag("content_fragment");
        // A visible fragment under this tag is assumed to be a DirectoryFragment.
        if (fragment != null && fragment.isVisible()) {
            ((DirectoryFragment) fragment).stopRefreshing();
        }
        if (loading && MainActivity.lifecycleState == 2) {
            activity.showMediaCategory(-1);
        }
    }

    private final MainActivity activity;

    WorkerConnectionListener(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }
}
