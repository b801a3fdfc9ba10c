/*
 * Defines the SQLite schema of the local store in data.db: media rows, the directories they sit
 * in, per-path playback state, badges and search history. One helper is shared by all callers
 * through getInstance. Any change of DATABASE_VERSION rebuilds every table from scratch.
 */
package uk.hd.video.player.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "data.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Holds the one helper that getInstance hands out.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot build two helpers; later
     * calls return the first helper, whatever context they pass.
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // _id has no AUTOINCREMENT because insertMedia stores the item's own media id there. The
        // directory column holds a tbl_directory _id, or 0 when no directory matched.
        database.execSQL("CREATE TABLE tbl_media(_id INTEGER PRIMARY KEY , name TEXT , date_added INTEGER , duration INTEGER , artist TEXT , album_id INTEGER , album TEXT , size INTEGER , resolution TEXT , path TEXT , content_uri TEXT , mime TEXT , type INTEGER , thumbnail TEXT , directory INTEGER , is_hidden INTEGER );");
        database.execSQL("CREATE TABLE tbl_directory(_id INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT , date_added INTEGER , path TEXT , is_hidden INTEGER );");
        // media_path is UNIQUE, so there is one state row per path; saveState checks for the path
        // first so that it updates instead of inserting twice.
        database.execSQL("CREATE TABLE tbl_state(_id INTEGER PRIMARY KEY AUTOINCREMENT , media_path TEXT UNIQUE , position INTEGER , volume REAL , brightness REAL , time INTEGER );");
        database.execSQL("CREATE TABLE tbl_badge(_id INTEGER PRIMARY KEY AUTOINCREMENT , media INTEGER , type INTEGER );");
        database.execSQL("CREATE TABLE tbl_search_history(_id INTEGER PRIMARY KEY AUTOINCREMENT , search_query TEXT , time INTEGER );");
    }

    /**
     * Stored data is not migrated: raising DATABASE_VERSION drops all five tables, so media,
     * states, badges and history are lost, and onCreate then rebuilds them empty.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS tbl_media");
        database.execSQL("DROP TABLE IF EXISTS tbl_directory");
        database.execSQL("DROP TABLE IF EXISTS tbl_state");
        database.execSQL("DROP TABLE IF EXISTS tbl_badge");
        database.execSQL("DROP TABLE IF EXISTS tbl_search_history");
        onCreate(database);
    }

}
