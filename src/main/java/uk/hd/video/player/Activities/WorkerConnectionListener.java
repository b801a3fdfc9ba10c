package uk.hd.video.player.Activities;

import android.support.v4.app.Fragment;

import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.DirectoryFragment;

final class WorkerConnectionListener implements WorkerService.LoadingCallback {
    @Override
    public final void onLoadingChanged(boolean loading) {
        // The progress bar is hidden on every callback. Refreshing is stopped only when the tagged
        // fragment exists and is visible.
        MainActivity outer = this.outer;
        outer.binding.appBarMain.contentMain.loadingProgress.setVisibility(8);
        Fragment fragment = outer.fragmentManager.findFragmentByTag("content_fragment");
        if (fragment != null && fragment.isVisible()) {
            ((DirectoryFragment) fragment).stopRefreshing();
        }
        // Runs only while loading and only when lifecycleState is 2.
        if (loading && MainActivity.lifecycleState == 2) {
            outer.showMediaCategory(-1);
        }
    }

    private final MainActivity outer;

    WorkerConnectionListener(MainActivity mainActivity) {
        super();
        this.outer = mainActivity;
    }
}
