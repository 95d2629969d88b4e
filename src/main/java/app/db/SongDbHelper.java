/*
 * Creates the local SQLite database "my_song_db" with three tables of identical columns, for
 * recently played songs, favorites and playlist entries. The table definitions are instance fields
 * set when the helper is built, so they exist before onCreate runs them in order the first time
 * the database file is created.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDbHelper extends SQLiteOpenHelper {


    public SongDbHelper(Context context) {
        // Version 1 is passed to the base class; onCreate runs only when no database file exists
        // yet.
        super(context, "my_song_db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(recentlyTableSql);
        sqLiteDatabase.execSQL(favoriteTableSql);
        sqLiteDatabase.execSQL(playlistTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public String recentlyTableSql = "CREATE TABLE TABLE_RECENTLY (" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "SONG_ID INTEGER,SONG_TITLE TEXT,SONG_ALBUM TEXT,SONG_ARTIST TEXT,SONG_PATH TEXT," +
            "ALBUM_ID INTEGER,ARTIST_ID INTEGER,DURATION INTEGER,CREATE_TIME INTEGER,FILE_SIZE TEXT," +
            "PLAYLIST_NAME TEXT,TIME_ADD_TO_DB INTEGER);";

    public String favoriteTableSql = "CREATE TABLE TABLE_FAVORITE (" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "SONG_ID INTEGER,SONG_TITLE TEXT,SONG_ALBUM TEXT,SONG_ARTIST TEXT,SONG_PATH TEXT," +
            "ALBUM_ID INTEGER,ARTIST_ID INTEGER,DURATION INTEGER,CREATE_TIME INTEGER,FILE_SIZE TEXT," +
            "PLAYLIST_NAME TEXT,TIME_ADD_TO_DB INTEGER);";

    /**
     * Sharing one column layout lets a single insert routine write to any of the tables, and
     * PLAYLIST_NAME tells playlists apart inside this one.
     */
    public String playlistTableSql = "CREATE TABLE TABLE_PLAYLIST (" +
            "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
            "SONG_ID INTEGER,SONG_TITLE TEXT,SONG_ALBUM TEXT,SONG_ARTIST TEXT,SONG_PATH TEXT," +
            "ALBUM_ID INTEGER,ARTIST_ID INTEGER,DURATION INTEGER,CREATE_TIME INTEGER,FILE_SIZE TEXT," +
            "PLAYLIST_NAME TEXT,TIME_ADD_TO_DB INTEGER);";

}
