/*
 * When the media scanner finishes a file, passes its content Uri to PlayerActivity.shareMedia and
 * ignores the path; the scanner reports a null Uri when a scan fails.
 */
package uk.hd.video.player.Activities;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        this.activity.shareMedia(uri);
    }

    private final PlayerActivity activity;

    MediaScanListener(PlayerActivity playerActivity) {
        super();
        this.activity = playerActivity;
    }
}
