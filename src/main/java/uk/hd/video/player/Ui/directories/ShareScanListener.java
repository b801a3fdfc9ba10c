/*
 * Receives the media scanner's completion for an item chosen for sharing, and hands the scanned
 * content Uri with that item to the fragment's shareMedia.
 */
package uk.hd.video.player.Ui.directories;

import android.media.MediaScannerConnection;
import android.net.Uri;

import uk.hd.video.player.model.MediaItem;

final class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener {
    private final MediaListFragment fragment;
    private final MediaItem media;

    ShareScanListener(MediaListFragment fragment, MediaItem item) {
        this.fragment = fragment;
        this.media = item;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        fragment.shareMedia(media, uri);
    }
}
