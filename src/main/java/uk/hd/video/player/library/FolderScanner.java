/*
 * For each given folder path, has MediaStoreQuery delete the media files listed there along with
 * their media store and database rows, then the folder itself if it is empty.
 */
package uk.hd.video.player.library;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import uk.hd.video.player.model.MediaItem;

public final class FolderScanner {
    private WeakReference<Context> context;

    public FolderScanner(Context context) {
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    public final void scanFolders(List<String> folders) {
        MediaStoreQuery query = new MediaStoreQuery(this.context.get());
        for (String folder : folders) {
            query.deleteMediaInFolder(folder, MediaItem.class);
        }
    }
}
