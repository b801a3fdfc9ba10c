package uk.hd.video.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes the host's MediaStore answer as a device's does. The host keeps one table, so its video
 * and audio uris both list every file, and it has no thumbnails table (the query throws and kills
 * the worker's thumbnail thread, and with it every later scan). A device's video table holds only
 * videos, its audio table only audios, and its thumbnails table answers with no row when none was
 * made.
 */
final class DeviceMediaStore {
    private DeviceMediaStore() {
    }

    static void install() {
        final ContentProvider files = ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                if (uri.getPathSegments().contains("thumbnails")) {
                    return new MatrixCursor(projection == null ? new String[]{MediaStore.MediaColumns.DATA} : projection);
                }
                return files.query(uri, projection, selection(uri, selection), args(uri, args), sortOrder);
            }

            @Override
            public String getType(Uri uri) {
                return files.getType(uri);
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return files.insert(uri, values);
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return files.delete(uri, selection(uri, selection), args(uri, args));
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return files.update(uri, values, selection, args);
            }

            @Override
            public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
                return files.openFile(uri, mode);
            }
        });
    }

    /** "video" or "audio" for the video or audio table and its rows, else null. */
    private static String kind(Uri uri) {
        List<String> path = uri.getPathSegments();
        String kind = path.size() >= 3 && path.get(2).equals("media") ? path.get(1) : "";
        return kind.equals("video") || kind.equals("audio") ? kind : null;
    }

    /** The selection, narrowed on the video or audio table to the files of that type. */
    private static String selection(Uri uri, String selection) {
        if (kind(uri) == null) {
            return selection;
        }
        String only = MediaStore.MediaColumns.MIME_TYPE + " LIKE ?";
        return selection == null ? only : "(" + selection + ") AND " + only;
    }

    /** The selection's arguments, with the mime pattern that narrows it last. */
    private static String[] args(Uri uri, String[] args) {
        if (kind(uri) == null) {
            return args;
        }
        List<String> all = new ArrayList<>(args == null ? new ArrayList<String>() : Arrays.asList(args));
        all.add(kind(uri) + "/%");
        return all.toArray(new String[0]);
    }

    /** Deletes the media row of the given file, as the host's gallery would; the file stays. */
    static void remove(android.content.Context context, String file) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                if (file.equals(c.getString(1))) {
                    context.getContentResolver().delete(android.content.ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), c.getLong(0)), null, null);
                }
            }
        }
    }
}
