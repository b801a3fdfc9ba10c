package uk.hd.video.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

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
                List<String> path = uri.getPathSegments();
                if (path.contains("thumbnails")) {
                    return new MatrixCursor(projection == null ? new String[]{MediaStore.MediaColumns.DATA} : projection);
                }
                String kind = path.size() == 3 ? path.get(1) : "";
                if (kind.equals("video") || kind.equals("audio")) {
                    String only = MediaStore.MediaColumns.MIME_TYPE + " LIKE '" + kind + "/%'";
                    selection = selection == null ? only : "(" + selection + ") AND " + only;
                }
                return files.query(uri, projection, selection, args, sortOrder);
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
                return files.delete(uri, selection, args);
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
