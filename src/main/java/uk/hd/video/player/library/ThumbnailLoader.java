package uk.hd.video.player.library;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.List;

import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.model.Bookmark;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;

/**
 * Finds a thumbnail location for each item and saves it through MediaDao.
 */
public final class ThumbnailLoader {
    private WeakReference<Context> context;

    public ThumbnailLoader(Context context) {
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    // The projection for video thumbnails
    private static String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };

    /**
     * Every item gets written back, including ones whose location came out null.
     */
    public final void loadThumbnails(List<MediaItem> items) {
        Uri uri;
        String location;
        MediaDao dao = new MediaDao(this.context.get());
        for (MediaItem item : items) {
            if (item instanceof LocalMedia) {                   // query videos thumbnail
                // makes the media store generate the thumbnail if it is missing
                MediaStore.Video.Thumbnails.getThumbnail(this.context.get().getContentResolver(),
                        item.getId(), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                // fetch thumbnail according to video id
                Cursor cursor = this.context.get().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + item.getId(), null, null);

                // With no matching row, the location becomes null and is still saved, replacing
                // any earlier value.
                if (cursor != null && cursor.moveToFirst()) {
                    // get thumbnail from cursor column
                    int colIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // update location path
                    location = cursor.getString(colIndex);
                    cursor.close();
                } else {
                    location = null;                            // invalid path to thumbnail
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {                                            // query audio album art
                // Every item that is not LocalMedia must be a Bookmark, with the ALBUM_ID from
                // parseAudio.
                long albumId = ((Bookmark) item).getAlbumId();
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                // Album id 42 gives the album-art URI ending in /42.
                uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                location = String.valueOf(uri);
            }
            item.setThumbnail(location);
            dao.updateThumbnail(item);
        }
    }
}
