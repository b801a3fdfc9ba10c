package uk.hd.video.player.Activities;

import android.support.v4.app.Fragment;

import uk.hd.video.player.Services.WorkerService;
import uk.hd.video.player.Ui.directories.DirectoryFragment;

final class WorkerConnectionListener implements WorkerService.LoadingCallback {
    @Override
    public final void onLoadingChanged(boolean loading) {
        // The progress bar is hidden on every callback. Refreshing is stopped only when the tagged
        // fragment exists and is visible.
        MainActivity$1 outer = this.outer;
        outer.this$0.binding.appBar.content.progressBar.setVisibility(8);
        Fragment fragment = outer.this$0.fragmentManager.findFragmentByTag("content_fragment");
        if (fragment != null && fragment.isVisible()) {
            ((DirectoryFragment) fragment).stopRefreshing();
        }
        // Runs only while loading and only when lifecycleState is 2.
        if (loading && MainActivity.lifecycleState == 2) {
            MainActivity.access$1600(outer.this$0, -1);
        }
    }

    private final MainActivity$1 outer;

    WorkerConnectionListener(MainActivity$1 mainActivity$1) {
        super();
        this.outer = mainActivity$1;
    }
}
