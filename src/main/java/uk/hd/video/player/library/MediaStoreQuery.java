/*
 * Reads video and audio entries from the Android media store into LocalMedia and Bookmark objects,
 * and deletes media from disk, from the media store and from the MediaDao database. queryAll runs
 * one query per media kind and hands each cursor to parseVideos or parseAudio, which turn rows
 * into objects and leave out anything in StoragePaths.MEDIA_DIRECTORIES. The delete methods look
 * paths up through MediaDao, remove the files, then remove the media store rows by id.
 */
package uk.hd.video.player.library;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.database.MediaDao;
import uk.hd.video.player.model.Bookmark;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.util.PathUtils;
import uk.hd.video.player.storage.StoragePaths;

public final class MediaStoreQuery {
    private WeakReference<Context> context;

    public MediaStoreQuery(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Each column parseVideos reads with getColumnIndexOrThrow must appear in this projection, or
     * every row throws and is dropped.
     */
    private String[] videoProjection = new String[] {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION,
            MediaStore.MediaColumns.SIZE , MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };

    /**
     * Consumes the cursor from its current position to the end and does not close it; the caller
     * owns the cursor.
     */
    public static List<LocalMedia> parseVideos(Cursor cursor) {
        List<LocalMedia> videos = new ArrayList<>();

        while (cursor.moveToNext()) {
            // Each row is parsed inside its own try, so a missing column or an unparsable number
            // drops just that row, prints the stack trace, and parsing goes on with the next row.
            try {
                LocalMedia video = new LocalMedia();
                video.setId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))));
                video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));

                // The queue adapter shows the resolution as its second line.
                video.setResolution(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));

                video.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                video.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));

                video.setHidden(false);
                // The content URI is the video collection URI with the row id appended as the last
                // path segment.
                video.setUri(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(video.getId())));

                // date added is stored in seconds
                String dateAdded = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));

                // DATE_ADDED is in seconds and is stored as milliseconds. For example,
                // 1500 becomes 1500000.
                video.setDateAdded(Long.parseLong(dateAdded) * 1000);

                String lastSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                // A null SIZE leaves the size unset.
                if (null != lastSize)
                    video.setSize(Long.parseLong(lastSize));

                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // As with the size, a null duration leaves the field unset rather than making
                // Long.parseLong throw and drop the row.
                if (null != duration)
                    video.setDuration(Long.parseLong(duration));

                // Videos whose parent directory is one of StoragePaths.MEDIA_DIRECTORIES are
                // parsed but not returned.
                String dirPath = PathUtils.getParentPath(video.getPath());
                if (!StoragePaths.MEDIA_DIRECTORIES.contains(dirPath)) {
                    videos.add(video);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return videos;
    }

    /**
     * Unlike the video projection, this adds ARTIST, ALBUM and ALBUM_ID and leaves out RESOLUTION.
     */
    private String[] audioProjection = new String[] {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.MediaColumns.SIZE ,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };

    /**
     * Same as parseVideos, but with ARTIST, ALBUM and ALBUM_ID in place of the resolution.
     */
    public static List<Bookmark> parseAudio(Cursor cursor) {
        List<Bookmark> audios = new ArrayList<>();

        while (cursor.moveToNext()) {
            try {
                Bookmark audio = new Bookmark();
                audio.setId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))));
                audio.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));

                audio.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                audio.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                // ThumbnailLoader reads the album id back for album art.
                audio.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));

                // The Video.Media constants DATA, MIME_TYPE and DATE_ADDED are inherited from
                // MediaColumns, so they name the same columns in the audio projection.
                audio.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                audio.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));

                audio.setHidden(false);
                audio.setUri(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(audio.getId())));

                // date added is stored in seconds
                String dateAdded = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));

                audio.setDateAdded(Long.parseLong(dateAdded) * 1000);

                String lastSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                if (null != lastSize)
                    audio.setSize(Long.parseLong(lastSize));

                // Video.Media.DURATION has the same column name as the audio duration column, so
                // it finds that column here.
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                if (null != duration)
                    audio.setDuration(Long.parseLong(duration));

                String dirPath = PathUtils.getParentPath(audio.getPath());
                if (!StoragePaths.MEDIA_DIRECTORIES.contains(dirPath)) {
                    audios.add(audio);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return audios;
    }

    /**
     * Returns all videos followed by all audio items; no selection or sort order is passed, so
     * every row comes back in the provider's default order.
     */
    public final List<MediaItem> queryAll() {
        List<MediaItem> mediaItems = new ArrayList<>();

        List<LocalMedia> vids = new ArrayList<>();
        Cursor cursor = this.context.get().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjection, null, null, null);
        // A null cursor, which ContentResolver.query returns when the provider cannot be reached,
        // adds nothing instead of failing the whole query.
        if (cursor != null) {
            vids.addAll(parseVideos(cursor));
            cursor.close();
        }
        mediaItems.addAll(vids);

        List<Bookmark> auds = new ArrayList<>();
        cursor = this.context.get().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioProjection, null, null, null);
        if (cursor != null) {
            auds.addAll(parseAudio(cursor));
            cursor.close();
        }
        mediaItems.addAll(auds);

        return mediaItems;
    }

    /**
     * Each id is deleted with deleteFile set to true, so the file on disk goes along with its
     * media store row.
     */
    public final void deleteMediaList(List<Long> items) {
        for (Long item : items) {
            deleteMedia(item, true);
        }
    }

    /**
     * Deletes one media store entry by id from the external Files collection, which holds both
     * video and audio rows; with deleteFile true, it first removes the file whose path MediaDao
     * holds for that id.
     */
    public final void deleteMedia(Long mediaId, boolean deleteFile) {
        // do delete physical media if deleteFile set to true
        if (deleteFile) {
            MediaDao dao = new MediaDao(this.context.get());
            String path = dao.getPathById(mediaId);
            // A null or empty path, or a file that no longer exists, skips the disk step but still
            // removes the media store row.
            if (null != path && !path.isEmpty()) {
                // file exists ? delete file from physical drive
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        // delete from media store content provider
        this.context.get().getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaId),
                null, null);
    }

    /**
     * type picks which MediaDao lookup lists the folder's items: MediaItem.class for all media,
     * LocalMedia.class for videos, and any other class for audio. Returns true only when type is
     * MediaItem.class and the folder itself was deleted.
     */
    public final boolean deleteMediaInFolder(String folderPath, Class type) {
        MediaDao dao = new MediaDao(this.context.get());
        File folder = new File(folderPath);
        boolean isDeleted = false;
        // A missing path or a plain file skips the item loop, though the folder delete below is
        // still tried.
        if (folder.exists() && folder.isDirectory()) {
            List<MediaItem> items;
            if (type.equals(MediaItem.class)) {                             // query all media files from database
                items = dao.getMediaByDirectoryPath(folderPath);
            } else if (type.equals(LocalMedia.class)) {                     // query all video files from database
                items = dao.getVideosByDirectoryPath(folderPath);
            } else {                                                        // query all audio files from database
                items = dao.getAudiosByDirectoryPath(folderPath);
            }
            for (MediaItem item : items) {
                File parent = new File(item.getPath()).getParentFile();
                // Only items directly inside the folder are removed, compared without regard to
                // case; for folder /a, an item at /a/b/x.mp4 has parent /a/b and is kept.
                if (parent.getPath().equalsIgnoreCase(folderPath)) {        // get files in current media folder
                    File file = new File(item.getPath());                    // get file and delete from physical storage
                    if (file.exists()) file.delete();
                    // The file is already gone, so deleteMedia is told not to delete it again and
                    // only removes the media store row; the dao row is then removed by path.
                    deleteMedia(item.getId(), false);
                    dao.deleteMediaByPath(item.getPath());
                }
            }
        }
        if (type.equals(MediaItem.class)) {
            // File.delete removes a directory only when it is empty, so any file left in the
            // folder makes this return false.
            if (folder.delete()) {                                          // the folder itself is removed only when
                isDeleted = true;                                           // all media in it is being deleted
            }
        }
        return isDeleted;
    }
}
