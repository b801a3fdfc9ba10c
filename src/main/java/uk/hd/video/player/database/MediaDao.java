/*
 * Reads and writes the local media library kept in SQLite: media rows, the directories that hold
 * them and the playback state saved per path. Writers batch rows through one compiled statement
 * inside a single transaction. Readers turn cursors into LocalMedia objects for type 1 and
 * Bookmark objects for any other type, attaching the matching directory by id and the saved state
 * by path. Directories must be stored before their media, because insertMedia looks each directory
 * up by path to fill the media row's directory column. All instances share one static database
 * handle, opened by the first constructor, and string values enter the SQL through escape.
 */
package uk.hd.video.player.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.hd.video.player.library.MediaStoreQuery;
import uk.hd.video.player.model.Bookmark;
import uk.hd.video.player.model.Chapter;
import uk.hd.video.player.model.LocalMedia;
import uk.hd.video.player.model.MediaItem;
import uk.hd.video.player.model.Track;
import uk.hd.video.player.util.FormatUtils;
import uk.hd.video.player.util.TimeUtils;

public final class MediaDao {

    /**
     * Static so that every MediaDao uses the same open database. It is set only in the
     * constructor, so the static methods here need a MediaDao to have been built first, or they
     * dereference null.
     */
    private static SQLiteDatabase database;

    /**
     * Receives the ids of items that insertMedia refuses to store.
     */
    private MediaStoreQuery cache;

    public MediaDao(Context context) {
        cache = new MediaStoreQuery(context);

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Only the first constructor opens the database; later ones reuse the handle even when
        // given another context.
        if (database == null) {
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Writes all rows in one transaction and returns true if at least one row was added. Items
     * with a null title, zero duration or zero size are not stored; they go to
     * cache.deleteMedia instead. Items whose path is already stored are skipped, and a row
     * with the same id under another path (a moved file) is replaced. The INSERT column order
     * differs from the table order, and binds follow the INSERT list. For example,
     * bind 3 is date_added, taken from getDateAdded(), and readMediaList puts date_added back into
     * setDateAdded. Keep each getter/column pair in step with readMediaList and getMediaById.
     */
    public final boolean insertMedia(List<MediaItem> mediaItemList) {
        // Stays false when every item is rejected or already stored, so the caller can tell
        // whether anything new was written.
        boolean inserted = false;
        database.beginTransaction();
        // One compiled statement is reused for every row, and all 16 of its parameters are rebound
        // on each pass.
        final SQLiteStatement statement = database.compileStatement("INSERT INTO tbl_media(_id, name, date_added, duration, size, path, content_uri, mime, type, is_hidden, thumbnail, directory, resolution, album, album_id, artist) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        try {
            for (MediaItem mediaItem : mediaItemList) {
                if (mediaItem.getTitle() != null && mediaItem.getDuration() != 0 && mediaItem.getSize() != 0) {
                    // A path that is already stored leaves its row untouched, so a changed title,
                    // size or duration of a stored item is not refreshed here.
                    if (!isExistMedia(mediaItem.getPath())) {
                        // A moved file keeps its media id under a new path: its old row goes first.
                        database.delete("tbl_media", "_id=?", new String[]{String.valueOf(mediaItem.getId())});
                        // The directory must already be in tbl_directory, via insertDirectories, or
                        // column 12 gets 0 and the item joins no directory. getDirectory() must not be
                        // null for items that pass the filter above.
                        Track directory = getDirectoryByPath(mediaItem.getDirectory().getPath());

                        statement.bindLong(1, mediaItem.getId());
                        statement.bindString(2, mediaItem.getTitle() != null ? mediaItem.getTitle() : "");
                        statement.bindLong(3, mediaItem.getDateAdded());
                        statement.bindLong(4, mediaItem.getDuration());
                        statement.bindLong(5, mediaItem.getSize());
                        statement.bindString(6, mediaItem.getPath() != null ? mediaItem.getPath() : "");
                        statement.bindString(7, mediaItem.getUri() != null ? String.valueOf(mediaItem.getUri()) : "");
                        statement.bindString(8, mediaItem.getMimeType() != null ? mediaItem.getMimeType() : "");
                        statement.bindLong(9, mediaItem.getType());
                        statement.bindLong(10, mediaItem.isHidden() ? 1 : 0);
                        statement.bindString(11, mediaItem.getThumbnailUriString() != null ? mediaItem.getThumbnailUriString() : "");
                        // The id comes from tbl_directory's AUTOINCREMENT key, the same value that
                        // the directory queries join on.
                        statement.bindLong(12, directory != null ? directory.getId() : 0);
                        // Anything that is not LocalMedia must be a Bookmark or the cast throws.
                        // A video's resolution and an audio's album, album id and artist go to
                        // their own columns, which the readers map back the same way.
                        if (mediaItem instanceof LocalMedia) {
                            LocalMedia localMedia = (LocalMedia) mediaItem;
                            statement.bindString(13, localMedia.getResolution() != null ? localMedia.getResolution() : "");
                            statement.bindNull(14);
                            statement.bindNull(15);
                            statement.bindNull(16);
                        } else {
                            statement.bindNull(13);
                            Bookmark audio = (Bookmark) mediaItem;
                            statement.bindString(14, audio.getAlbum() != null ? audio.getAlbum() : "");
                            statement.bindLong(15, audio.getAlbumId());
                            statement.bindString(16, audio.getArtist() != null ? audio.getArtist() : "");
                        }

                        statement.execute();
                        statement.clearBindings();

                        if (!inserted) {
                            inserted = true;
                        }
                    }
                } else {
                    cache.deleteMedia(mediaItem.getId(), true);
                }
            }

            // Marks the whole batch for commit. If any insert throws before this point,
            // endTransaction rolls back every row of this call, not just the one that failed.
            database.setTransactionSuccessful();
        } finally {
            // Runs when an insert throws too, so the transaction never stays open.
            statement.close();
            database.endTransaction();
        }
        return inserted;
    }

    /**
     * Matches the row by path, not by id; a null thumbnail is stored as an empty string.
     */
    public final void updateThumbnail(MediaItem mediaItem) {
        ContentValues values = new ContentValues();
        values.put("thumbnail", mediaItem.getThumbnailUriString() != null ? mediaItem.getThumbnailUriString() : "");

        // The path is quoted as an SQL literal by escape.
        database.update("tbl_media", values, "path=" + escape(mediaItem.getPath()), null);
    }

    public final void deleteMediaByPath(String path) {
        database.delete("tbl_media", "path=" + escape(path), null);
    }

    public final void deleteMediaByIds(List<Long> idList) {
        for (Long id : idList) {
            // The path has to be read before the media row is deleted, because tbl_state is keyed
            // by path. If the order were reversed, getPathById would return null and the state row
            // would stay behind. Each id takes three statements, with no transaction around them.
            String path = getPathById(id);
            database.delete("tbl_state", "media_path=" + escape(path), null);

            // The id is compared as a quoted string; the INTEGER affinity of _id converts it, so
            // rows still match by numeric id.
            database.delete("tbl_media", "_id='" + id + "'", null);
        }
    }

    /**
     * ids goes into the SQL as it is, so it must be a comma-separated list of numbers such as
     * 3,7,12. Returns true when at least one row was removed.
     */
    public static boolean deleteMediaNotIn(String ids) {
        return database.delete("tbl_media", "_id NOT IN (" + ids + ")", null) > 0;
    }

    /**
     * Each listing here is ordered newest first by date_added and returns null, not an empty list,
     * when nothing matches.
     */
    public final List<MediaItem> getAllMedia() {
        Cursor mediaCursor = database.rawQuery("SELECT * FROM tbl_media ORDER BY date_added DESC", null);
        return readMediaList(mediaCursor);
    }

    public final List<MediaItem> getVideos() {
        Cursor mediaCursor = database.rawQuery("SELECT * FROM tbl_media WHERE type='1' ORDER BY date_added DESC", null);
        return readMediaList(mediaCursor);
    }

    public final List<MediaItem> getAudios() {
        Cursor mediaCursor = database.rawQuery("SELECT * FROM tbl_media WHERE type='2' ORDER BY date_added DESC", null);
        return readMediaList(mediaCursor);
    }

    /**
     * Matches the stored directory id directly, without checking that the directory row still
     * exists.
     */
    public final List<MediaItem> getMediaInDirectory(int directoryId) {
        Cursor mediaCursor = database.rawQuery("SELECT * FROM tbl_media WHERE directory='" + directoryId + "' ORDER BY date_added DESC", null);
        return readMediaList(mediaCursor);
    }

    /**
     * The join drops media whose directory column points at no row, for example the 0 that
     * insertMedia writes when it found no directory.
     */
    public final List<MediaItem> getMediaByDirectoryPath(String absolutePath) {
        Cursor mediaCursor = database.rawQuery("SELECT M.* FROM tbl_media AS M JOIN tbl_directory AS D ON M.directory = D._id WHERE D.path=" + escape(absolutePath) + " ORDER BY M.date_added DESC", null);
        return readMediaList(mediaCursor);
    }

    public final List<MediaItem> getVideosInDirectory(int directoryId) {
        Cursor mediaCursor = database.rawQuery("SELECT * FROM tbl_media WHERE type='1' AND directory='" + directoryId + "' ORDER BY date_added DESC", null);
        return readMediaList(mediaCursor);
    }

    public final List<MediaItem> getVideosByDirectoryPath(String absolutePath) {
        Cursor mediaCursor = database.rawQuery("SELECT M.* FROM tbl_media AS M JOIN tbl_directory AS D ON M.directory = D._id WHERE D.path=" + escape(absolutePath) + " AND type='1' ORDER BY M.date_added DESC", null);
        return readMediaList(mediaCursor);
    }

    public final List<MediaItem> getAudiosInDirectory(int directoryId) {
        Cursor mediaCursor = database.rawQuery("SELECT * FROM tbl_media WHERE type='2' AND directory='" + directoryId + "' ORDER BY date_added DESC", null);
        return readMediaList(mediaCursor);
    }

    public final List<MediaItem> getAudiosByDirectoryPath(String absolutePath) {
        Cursor mediaCursor = database.rawQuery("SELECT M.* FROM tbl_media AS M JOIN tbl_directory AS D ON M.directory = D._id WHERE D.path=" + escape(absolutePath) + " AND type='2' ORDER BY M.date_added DESC", null);
        return readMediaList(mediaCursor);
    }

    /**
     * Loads all directories (3 means no type filter) and all saved states once, then matches them
     * to each media row in memory instead of running queries per row. Each match is a linear
     * indexOf, so the cost grows with the number of rows times the number of directories and
     * states.
     */
    private List<MediaItem> readMediaList(Cursor mediaCursor) {
        List<Track> directoryList = getDirectories(3);

        List<Chapter> stateList = null;
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_state", null);
        if (cursor != null) {
            // With no state rows, stateList stays null and the per-row state lookup is skipped.
            if (cursor.getCount() > 0) {
                stateList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Chapter state = new Chapter();
                    state.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    state.setMediaPath(cursor.getString(cursor.getColumnIndex("media_path")));
                    state.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                    state.setVolume(cursor.getFloat(cursor.getColumnIndex("volume")));
                    state.setBrightness(cursor.getFloat(cursor.getColumnIndex("brightness")));
                    state.setTimestamp(cursor.getLong(cursor.getColumnIndex("time")));
                    stateList.add(state);
                }
            }
            cursor.close();
        }

        List<MediaItem> mediaItemList = null;
        // Closes mediaCursor itself, so callers must not use it afterwards; a null or empty cursor
        // yields null.
        if (mediaCursor != null) {
            if (mediaCursor.getCount() > 0) {
                mediaItemList = new ArrayList<>();

                while (mediaCursor.moveToNext()) {
                    MediaItem mediaItem;
                    int type = mediaCursor.getInt(mediaCursor.getColumnIndex("type"));
                    // Type 1 rows become LocalMedia. Any other type, not only 2, becomes a
                    // Bookmark and takes the album columns.
                    if (type == 1) {
                        mediaItem = new LocalMedia();
                        ((LocalMedia) mediaItem).setResolution(mediaCursor.getString(mediaCursor.getColumnIndex("resolution")));
                    } else {
                        mediaItem = new Bookmark();
                        ((Bookmark) mediaItem).setAlbumId(mediaCursor.getInt(mediaCursor.getColumnIndex("album_id")));
                        ((Bookmark) mediaItem).setAlbum(mediaCursor.getString(mediaCursor.getColumnIndex("album")));
                        ((Bookmark) mediaItem).setArtist(mediaCursor.getString(mediaCursor.getColumnIndex("artist")));
                    }

                    mediaItem.setId(mediaCursor.getInt(mediaCursor.getColumnIndex("_id")));
                    mediaItem.setTitle(mediaCursor.getString(mediaCursor.getColumnIndex("name")));
                    mediaItem.setPath(mediaCursor.getString(mediaCursor.getColumnIndex("path")));
                    // content_uri holds an empty string for items stored without a uri, so
                    // Uri.parse returns an empty Uri rather than null.
                    mediaItem.setUri(Uri.parse(mediaCursor.getString(mediaCursor.getColumnIndex("content_uri"))));
                    mediaItem.setMimeType(mediaCursor.getString(mediaCursor.getColumnIndex("mime")));
                    mediaItem.setThumbnail(mediaCursor.getString(mediaCursor.getColumnIndex("thumbnail")));
                    mediaItem.setHidden(mediaCursor.getInt(mediaCursor.getColumnIndex("is_hidden")) == 1);

                    if (directoryList != null) {
                        // A Track holding only this row's directory id serves as a probe; indexOf
                        // finds the loaded directory through Track.equals.
                        Track directory = new Track(mediaCursor.getInt(mediaCursor.getColumnIndex("directory")));
                        int index = directoryList.indexOf(directory);
                        if (index != -1) {
                            mediaItem.setDirectory(directoryList.get(index));
                        }
                    }

                    if (stateList != null) {
                        // Likewise, a Chapter holding only the path is the probe, and the match
                        // depends on Chapter.equals.
                        Chapter state = new Chapter(mediaItem.getPath());
                        int stateIndex = stateList.indexOf(state);
                        if (stateIndex != -1) {
                            mediaItem.setState(stateList.get(stateIndex));
                        }
                    }

                    // Each format call reads the field set just before it.
                    mediaItem.setDateAdded(mediaCursor.getLong(mediaCursor.getColumnIndex("date_added")));
                    mediaItem.setDateAddedText(TimeUtils.formatDateTime(mediaItem.getDateAdded()));
                    mediaItem.setDuration(mediaCursor.getLong(mediaCursor.getColumnIndex("duration")));
                    mediaItem.setDurationText(TimeUtils.formatDuration(mediaItem.getDuration()));
                    mediaItem.setSize(mediaCursor.getLong(mediaCursor.getColumnIndex("size")));
                    mediaItem.setSizeText(FormatUtils.formatSize(mediaItem.getSize(), false));
                    mediaItemList.add(mediaItem);
                }
            }
            mediaCursor.close();
        }

        return mediaItemList;
    }

    /**
     * Maps one row the same way readMediaList does, but runs separate queries for its directory
     * and its state instead of preloading them all. Returns null when no row has this id.
     */
    public final MediaItem getMediaById(long id) {
        MediaItem mediaItem = null;

        Cursor mediaCursor = database.rawQuery("SELECT * FROM tbl_media WHERE _id='" + id + "'", null);
        if (mediaCursor != null) {
            if (mediaCursor.moveToFirst()) {
                int type = mediaCursor.getInt(mediaCursor.getColumnIndex("type"));
                if (type == 1) {
                    mediaItem = new LocalMedia();
                    ((LocalMedia) mediaItem).setResolution(mediaCursor.getString(mediaCursor.getColumnIndex("resolution")));
                } else {
                    mediaItem = new Bookmark();
                    ((Bookmark) mediaItem).setAlbumId(mediaCursor.getInt(mediaCursor.getColumnIndex("album_id")));
                    ((Bookmark) mediaItem).setAlbum(mediaCursor.getString(mediaCursor.getColumnIndex("album")));
                    ((Bookmark) mediaItem).setArtist(mediaCursor.getString(mediaCursor.getColumnIndex("artist")));
                }

                mediaItem.setId(mediaCursor.getInt(mediaCursor.getColumnIndex("_id")));
                mediaItem.setTitle(mediaCursor.getString(mediaCursor.getColumnIndex("name")));
                mediaItem.setPath(mediaCursor.getString(mediaCursor.getColumnIndex("path")));
                mediaItem.setUri(Uri.parse(mediaCursor.getString(mediaCursor.getColumnIndex("content_uri"))));
                mediaItem.setMimeType(mediaCursor.getString(mediaCursor.getColumnIndex("mime")));
                mediaItem.setThumbnail(mediaCursor.getString(mediaCursor.getColumnIndex("thumbnail")));
                mediaItem.setHidden(mediaCursor.getInt(mediaCursor.getColumnIndex("is_hidden")) == 1);
                // A directory id of 0, or one whose directory row is gone, gives a null directory
                // here.
                mediaItem.setDirectory(getDirectoryById(mediaCursor.getInt(mediaCursor.getColumnIndex("directory"))));
                mediaItem.setState(getState(mediaCursor.getString(mediaCursor.getColumnIndex("path"))));
                mediaItem.setDateAdded(mediaCursor.getLong(mediaCursor.getColumnIndex("date_added")));
                mediaItem.setDateAddedText(TimeUtils.formatDateTime(mediaItem.getDateAdded()));
                mediaItem.setDuration(mediaCursor.getLong(mediaCursor.getColumnIndex("duration")));
                mediaItem.setDurationText(TimeUtils.formatDuration(mediaItem.getDuration()));
                mediaItem.setSize(mediaCursor.getLong(mediaCursor.getColumnIndex("size")));
                mediaItem.setSizeText(FormatUtils.formatSize(mediaItem.getSize(), false));
            }
            mediaCursor.close();
        }

        return mediaItem;
    }

    /**
     * Returns null when no row has this id. deleteMediaByIds depends on calling this before the
     * row is removed.
     */
    public static String getPathById(long id) {
        String path = null;

        Cursor cursor = database.rawQuery("SELECT path FROM tbl_media WHERE _id='" + id + "'", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex("path"));
            }
            cursor.close();
        }

        return path;
    }

    public static boolean hasMedia() {
        boolean hasMedia = false;

        // Selects every row only to count them; a count above zero means at least one item of any
        // type is stored.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_media", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasMedia = true;
            }
            cursor.close();
        }

        return hasMedia;
    }

    /**
     * Adds each directory whose path is not stored yet, all in one transaction. The existence
     * check runs on the same connection inside the transaction, so a path that appears twice in
     * the list is inserted once.
     */
    public final void insertDirectories(List<Track> directories) {
        database.beginTransaction();
        final SQLiteStatement statement = database.compileStatement("INSERT INTO tbl_directory(name, date_added, path, is_hidden) " + "VALUES(?,?,?,?)");
        try {
            for (Track directory : directories) {
                boolean isExists = false;
                String path = directory.getPath();
                Cursor cursor = database.rawQuery("SELECT * FROM tbl_directory WHERE path=" + escape(path), null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        isExists = true;
                    }
                    cursor.close();
                }

                if (!isExists) {
                    // bindString rejects null, so every directory needs a title and a path.
                    statement.bindString(1, directory.getTitle());
                    // date_added holds the folder's modification time on disk, not the insert
                    // time; File.lastModified gives 0 for a path that does not exist.
                    statement.bindLong(2, new File(directory.getPath()).lastModified());
                    statement.bindString(3, directory.getPath());
                    statement.bindLong(4, directory.isHidden() ? 1 : 0);
                    statement.execute();
                    statement.clearBindings();
                }
            }

            database.setTransactionSuccessful();
        } finally {
            statement.close();
            database.endTransaction();
        }
    }

    /**
     * Removes only directory rows, one statement per path. Media rows keep the old directory id,
     * which then joins nothing in the path queries and yields a null directory in getMediaById.
     */
    public final void deleteDirectoriesByPath(List<String> pathList) {
        for (String path : pathList) {
            database.delete("tbl_directory", "path=" + escape(path), null);
        }
    }

    /**
     * Removes directories that no media row refers to and returns how many rows went.
     */
    public static int deleteEmptyDirectories() {
        return database.delete("tbl_directory", "_id NOT IN ( SELECT directory FROM tbl_media)", null);
    }

    public final Track getDirectoryById(int id) {
        Track directory = null;

        // Each directory row carries four correlated subqueries: the count and the summed size of
        // type 1 and of type 2 media in it. readDirectory reads them by these aliases.
        Cursor cursor = database.rawQuery("SELECT d.*, (SELECT COUNT(_id) FROM tbl_media WHERE type='1' AND directory= d._id) AS video_count, " +
                "(SELECT COUNT(_id) FROM tbl_media WHERE type='2' AND directory= d._id) AS audio_count, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='1' AND directory= d._id) AS directory_size_videos, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='2' AND directory= d._id) AS directory_size_audios " +
                "FROM tbl_directory AS d WHERE _id='" + id + "'", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                directory = readDirectory(cursor);
            }
            cursor.close();
        }
        return directory;
    }

    private Track getDirectoryByPath(String path) {
        Track directory = null;

        // Same query as getDirectoryById, keyed by path; insertMedia uses it to turn an item's
        // folder into the id stored in the media row.
        Cursor cursor = database.rawQuery("SELECT d.*, (SELECT COUNT(_id) FROM tbl_media WHERE type='1' AND directory= d._id) AS video_count, " +
                "(SELECT COUNT(_id) FROM tbl_media WHERE type='2' AND directory= d._id) AS audio_count, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='1' AND directory= d._id) AS directory_size_videos, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='2' AND directory= d._id) AS directory_size_audios " +
                "FROM tbl_directory AS d WHERE path=" + escape(path), null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                directory = readDirectory(cursor);
            }
            cursor.close();
        }
        return directory;
    }

    public final List<Track> getDirectories(int type) {
        List<Track> directories = null;


        String where = "";
        // Type 3 returns every directory, even empty ones. Type 1 keeps directories holding type 1
        // media, and any other value is treated as 2. For example, getDirectories(1) leaves out a
        // folder that holds only type 2 rows.
        if (type != 3) {
            where = " WHERE _id IN (SELECT directory FROM tbl_media WHERE type='" + (type == 1 ? 1 : 2) + "')";
        }
        Cursor cursor = database.rawQuery("SELECT d.*, (SELECT COUNT(_id) FROM tbl_media WHERE type='1' AND directory= d._id) AS video_count, " +
                "(SELECT COUNT(_id) FROM tbl_media WHERE type='2' AND directory= d._id) AS audio_count, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='1' AND directory= d._id) AS directory_size_videos, " +
                "(SELECT SUM(size) FROM tbl_media WHERE type='2' AND directory= d._id) AS directory_size_audios " +
                "FROM tbl_directory AS d" + where, null);
        if (cursor != null) {
            // Returns null, not an empty list, when no directory qualifies.
            if (cursor.getCount() > 0) {
                directories = new ArrayList<>();
                while (cursor.moveToNext()) {
                    directories.add(readDirectory(cursor));
                }
            }
            cursor.close();
        }

        return directories;
    }

    /**
     * The cursor must carry the four aliased columns from the directory queries.
     */
    private static Track readDirectory(Cursor cursor) {
        Track directory = new Track();

        directory.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        directory.setTitle(cursor.getString(cursor.getColumnIndex("name")));
        // The date_added column holds the file modification time written by insertDirectories,
        // which is why it maps to lastModified.
        directory.setLastModified(cursor.getLong(cursor.getColumnIndex("date_added")));
        directory.setPath(cursor.getString(cursor.getColumnIndex("path")));
        directory.setHidden(cursor.getInt(cursor.getColumnIndex("is_hidden")) == 1);

        directory.setVideoCount(cursor.getInt(cursor.getColumnIndex("video_count")));
        directory.setAudioCount(cursor.getInt(cursor.getColumnIndex("audio_count")));

        directory.setVideoSize(cursor.getLong(cursor.getColumnIndex("directory_size_videos")));
        directory.setAudioSize(cursor.getLong(cursor.getColumnIndex("directory_size_audios")));

        return directory;
    }

    /**
     * Inserts or updates by media_path, which is UNIQUE, and does nothing when the media path is
     * null. time is always set to the current clock, not taken from the state.
     */
    public final void saveState(Chapter state) {
        if (state.getMediaPath() != null) {
            // Checking first keeps the insert from hitting the UNIQUE constraint on media_path,
            // which would make it fail for a path that is already stored.
            if (!isExistState(state.getMediaPath())) {
                ContentValues values = new ContentValues();
                values.put("media_path", state.getMediaPath());
                values.put("position", state.getPosition());
                values.put("volume", state.getVolume());
                values.put("brightness", state.getBrightness());
                values.put("time", System.currentTimeMillis());

                database.insert("tbl_state", null, values);
            } else {
                // The update keeps media_path and refreshes position, volume, brightness and the
                // timestamp.
                ContentValues values = new ContentValues();
                values.put("position", state.getPosition());
                values.put("volume", state.getVolume());
                values.put("brightness", state.getBrightness());
                values.put("time", System.currentTimeMillis());

                database.update("tbl_state", values, "media_path=" + escape(state.getMediaPath()), null);
            }
        }
    }

    public final Chapter getState(String path) {
        Chapter state = null;

        // A null path escapes to an empty literal, so it finds only a state saved under an empty
        // path; otherwise the result is null.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_state WHERE media_path=" + escape(path), null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                state = new Chapter();

                state.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                // mediaPath comes from the argument, not the column; the two are equal because the
                // query matched on it exactly.
                state.setMediaPath(path);
                state.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
                state.setVolume(cursor.getFloat(cursor.getColumnIndex("volume")));
                state.setBrightness(cursor.getFloat(cursor.getColumnIndex("brightness")));
                state.setTimestamp(cursor.getLong(cursor.getColumnIndex("time")));
            }
            cursor.close();
        }
        return state;
    }

    private static boolean isExistMedia(String path) {
        boolean isExist = false;

        // Matches the exact stored path string. insertMedia stores an empty string for a null
        // path, and escape maps null to that same value.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_media WHERE path=" + escape(path), null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExist = true;
            }
            cursor.close();
        }

        return isExist;
    }

    private static boolean isExistState(String path) {
        boolean isExist = false;

        // saveState uses this result to choose between insert and update.
        Cursor cursor = database.rawQuery("SELECT * FROM tbl_state WHERE media_path=" + escape(path), null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExist = true;
            }
            cursor.close();
        }
        return isExist;
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so it's
     * becomes 'it''s'. null becomes '', the empty-string literal that matches what insertMedia
     * stores for a missing path.
     */
    private static String escape(String value) {
        return value != null ? DatabaseUtils.sqlEscapeString(value) : "''";
    }

}
