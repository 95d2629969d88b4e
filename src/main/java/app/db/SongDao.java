package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import app.model.Song;

import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dùng để thực hiện truy vấn vào database
 * Sẽ thực hiện các chức năng như thêm, xóa, thay đổi dữ liệu
 */
public class SongDao {

    /**
     * Stays null until open() is called, and every query method below uses it directly, so open()
     * must come first.
     */
    public SongDbHelper dbHelper;
    public SQLiteDatabase database;

    public SongDao(Context mContext) {
        dbHelper = new SongDbHelper(mContext);
    }

    public void open() {
        // The first call creates the database file, and SongDbHelper.onCreate builds the three
        // tables.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * lưu bài hát vào lịch sử nghe
     * @param mContext: context
     * @param song: bài hát
     */
    public void recordRecentlyPlayed(Context mContext, Song song) {
        // Only the context is checked, so song must not be null because song.path is read below.
        if (mContext == null) {
            return;
        }
        Cursor cursor = database.query("TABLE_RECENTLY",
                new String[]{"SONG_PATH"},
                "SONG_PATH=?",
                new String[]{song.path},
                null, null, null);

        // History rows are matched by path alone. Since inserts only happen when no match exists,
        // each path gets at most one history row.
        boolean alreadyRecorded = false;
        if (cursor != null) {
            alreadyRecorded = (cursor.getCount() > 0);
            cursor.close();
        }

        /**
         * Khi đã nghe thì chỉ cập nhật lại thời gian
         * không thêm mới
         */
        if (alreadyRecorded) {
            // Only the timestamp is refreshed; the other stored fields keep the values from the
            // first insert.
            ContentValues updateValues = new ContentValues();
            updateValues.put("TIME_ADD_TO_DB", System.currentTimeMillis());
            database.update("TABLE_RECENTLY", updateValues, "SONG_PATH=?", new String[]{song.path});
            Log.d("gloahgkahkg","===11.."+song.path+"..."+song.title);
        } else {
            // insertSong writes playCount into TIME_ADD_TO_DB, so it is overwritten with the
            // current time first. This changes the caller's Song object.
            song.playCount = System.currentTimeMillis();
            insertSong(mContext,"TABLE_RECENTLY", song);
            Log.d("gloahgkahkg","===22.."+song.path+"..."+song.title);

        }
    }


    /**
     * xóa bài hát trong database theo đường dẫn
     * @param table: tên của bảng
     * @param song: bài hát
     */
    public final void deleteSong(String table, Song song) {
        if (song == null) {
            return;
        }
        // Deletes every row with this path. In TABLE_PLAYLIST that removes the song from all
        // playlists, not just one.
        database.delete(table, "SONG_PATH=?", new String[]{song.path});
    }

    /**
     * kiểm tra xem bài hát có trong danh sách yêu thích hay không
     * @param song bài hát
     * @return true hoặc false
     */
    public boolean isFavorite(Song song) {
        // Membership is decided by path only, so two Song objects with the same path count as the
        // same favorite.
        Cursor cursor = database.query("TABLE_FAVORITE",
                new String[]{"SONG_PATH"},
                "SONG_PATH=?",
                new String[]{song.path},
                null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return (count > 0);
        }
        return false;
    }


    /**
     * xử ký ở chức năng thêm hoặc xóa bài hát khỏi danh sách yêu thích
     * @param mContext: context
     * @param song: bài hát
     */
    public void toggleFavorite(Context mContext, Song song) {
        if (mContext == null || song == null) {
            return;
        }
        if (isFavorite(song)) {
            database.delete("TABLE_FAVORITE", "SONG_PATH=?", new String[]{song.path});
        } else {
            song.playCount = System.currentTimeMillis();
            insertSong(mContext,"TABLE_FAVORITE", song);
        }

        // Message 7 is sent after both adding and removing. The handler can be null, for example
        // when no activity has set it.
        Handler handler = MainActivity.uiHandler;
        if (handler != null){
            handler.sendEmptyMessage(7);
        }

    }

    /**
     * thêm bài hát vào một danh sách
     * @param mContext: context
     * @param song: bài hát
     * @param playlistName: tên của danh sách lưu trữ
     * @return ADD_SONG_SUCCESS, ADD_SONG_AVAILABLE hoặc ADD_SONG_ERROR
     */
    public String addSongToPlaylist(Context mContext, Song song,String playlistName){
        if (mContext == null || song == null) {
            return "ADD_SONG_ERROR";
        } else{
            // Duplicates are checked per path and playlist pair, so one song can appear in several
            // playlists.
            if(isInPlaylist(song,playlistName)){
                return "ADD_SONG_AVAILABLE";
            } else {
                // insertSong writes mimeType into PLAYLIST_NAME, so this field carries the
                // playlist name. The caller's Song is modified.
                song.mimeType = playlistName;
                song.playCount = System.currentTimeMillis();
                insertSong(mContext,"TABLE_PLAYLIST", song);
                return "ADD_SONG_SUCCESS";
            }
        }
    }

    /**
     * Kiểm tra xem bài hát có thuộc danh sách đã yêu cầu hay không
     * @param song: bài hát
     * @param playlistName: tên của danh sách lưu trữ
     * @return true hoặc false
     */
    public final boolean isInPlaylist(Song song, String playlistName) {
        Cursor cursor = database.query("TABLE_PLAYLIST",
                new String[]{"SONG_PATH","PLAYLIST_NAME"},
                "SONG_PATH=? AND PLAYLIST_NAME=?",
                new String[]{song.path,playlistName},
                null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return (count > 0);
        }
        return false;
    }

    /**
     * thêm bài hát vào database
     * @param mContext: context
     * @param table: tên của bảng đã có trong database
     * @param song: bài hát
     */
    public void insertSong(Context mContext, String table, Song song) {
        // There is no duplicate check here; callers check before inserting. The row id returned by
        // insert (-1 on failure) is ignored.
        ContentValues values = new ContentValues();
        values.put("SONG_ID", song.id);
        values.put("SONG_TITLE", song.title);
        values.put("SONG_ALBUM", song.album);
        values.put("SONG_ARTIST", song.artist);
        values.put("SONG_PATH", song.path);
        values.put("ALBUM_ID", song.duration);
        values.put("ARTIST_ID", song.trackNumber);
        values.put("DURATION", song.size);
        values.put("CREATE_TIME", song.dateAdded);
        values.put("FILE_SIZE", song.albumArt);
        values.put("PLAYLIST_NAME", song.mimeType);
        values.put("TIME_ADD_TO_DB", song.playCount);
        database.insert(table, null, values);
    }

    /**
     * thêm một danh sách các bài hát vào một danh sách lưu trữ
     * @param mContext: context
     * @param songList: danh sách các bài hát
     * @param playlistName: tên của danh sách lưu trữ
     */
    public void addSongsToPlaylist(Context mContext, List<Song> songList, String playlistName) {
        // An empty name skips the whole list. A null name or a null list throws, while null
        // entries inside the list are skipped.
        if (mContext == null || playlistName.isEmpty()) {
            return;
        }
        for (int i = 0; i < songList.size(); i++) {
            Song song = songList.get(i);
            if (song == null) {
                continue;
            }
            if(!isInPlaylist(song,playlistName)){
                song.mimeType = playlistName;
                // Each song gets its own time, later in the list larger, so a drag that swaps two
                // of them changes their order.
                song.playCount = System.currentTimeMillis() + i;
                insertSong(mContext,"TABLE_PLAYLIST", song);
            }

        }
    }

    /**
     * Xử lý logic xóa bài hát khỏi danh sách lưu trữ
     * @param mContext: context
     * @param song: bài hát
     * @param playlistName: tên của danh sách lưu trữ
     */
    public void removeFromPlaylist(Context mContext, Song song,String playlistName){
        // Unlike deleteSong, this removes the song only from the named playlist, then sends
        // message 8.
        database.delete("TABLE_PLAYLIST", "SONG_PATH=? and PLAYLIST_NAME=?", new String[]{song.path,playlistName});
        Handler handler = MainActivity.uiHandler;
        if (handler != null){
            handler.sendEmptyMessage(8);
        }
    }

    /**
     * đóng kết nối tới databse
     */
    public void close() {
        // Does nothing if open() was never called.
        if (database != null) {
            database.close();
        }
    }

    /**
     * lấy tất cả các bài hát trong danh sách yêu thích từ database
     * @param mContext: context
     * @return: Real songlist
     */
    public List<Song> getFavorites(Context mContext) {
        List<Song> songs = new ArrayList<>();
        try {
            // Rows are read in insertion order; the result is sorted afterwards.
            Cursor cursor = database.rawQuery("SELECT * FROM TABLE_FAVORITE", null);
            if (mContext == null || cursor == null) {
                return songs;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex("SONG_ID"));
                String title = cursor.getString(cursor.getColumnIndex("SONG_TITLE"));
                String album = cursor.getString(cursor.getColumnIndex("SONG_ALBUM"));
                String artist = cursor.getString(cursor.getColumnIndex("SONG_ARTIST"));
                String path = cursor.getString(cursor.getColumnIndex("SONG_PATH"));
                long album_id = cursor.getLong(cursor.getColumnIndex("ALBUM_ID"));
                long artist_id = cursor.getLong(cursor.getColumnIndex("ARTIST_ID"));
                long duration = cursor.getLong(cursor.getColumnIndex("DURATION"));
                long dateAdded = cursor.getLong(cursor.getColumnIndex("CREATE_TIME"));
                String file_size = cursor.getString(cursor.getColumnIndex("FILE_SIZE"));
                String playlistName = cursor.getString(cursor.getColumnIndex("PLAYLIST_NAME"));
                long timeAdded = cursor.getLong(cursor.getColumnIndex("TIME_ADD_TO_DB"));
                // The "Unknown" fallback only applies to the returned object; the stored row keeps
                // its null.
                if (album == null) {
                    album = "Unknown";
                }
                if (artist == null) {
                    artist = "Unknown";
                }
                Song song = new Song(
                        id, title, album, artist,
                        path, album_id, artist_id, duration,
                        dateAdded, file_size, playlistName, timeAdded, false);
                File file = new File(path);
                // A row whose file is missing, empty, or whose DURATION value is under 1000 is
                // deleted from the table while it is being read.
                if (file.exists() && file.length() > 0 && duration >=1000) {
                    songs.add(song);
                }else {
                    deleteSong("TABLE_FAVORITE",song);
                }
                cursor.moveToNext();
                Log.d("gghalgaljg", "=="+timeAdded);
            }
            // chế độ sắp xếp dùng khi so sánh các Song
            Song.sortMode = 5;
            Collections.sort(songs);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songs;
    }


    /**
     * lấy tất cả các bài hát trong danh sách lưu trữ từ database
     * @param mContext: context
     * @return: Real songlist
     */
    public List<Song> getPlaylistSongs(Context mContext,String playlistName) {
        List<Song> songs = new ArrayList<>();
        try {
            // The name is passed as a bound argument. String.valueOf turns a null name into the
            // text "null", which matches no real playlist.
            Cursor cursor = database.rawQuery("SELECT * FROM TABLE_PLAYLIST where PLAYLIST_NAME = ?", new String[]{String.valueOf(playlistName)});
            if (cursor == null) {
                return songs;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor.getColumnIndex("SONG_ID"));
                String title = cursor.getString(cursor.getColumnIndex("SONG_TITLE"));
                String album = cursor.getString(cursor.getColumnIndex("SONG_ALBUM"));
                String artist = cursor.getString(cursor.getColumnIndex("SONG_ARTIST"));
                String path = cursor.getString(cursor.getColumnIndex("SONG_PATH"));
                long album_id = cursor.getLong(cursor.getColumnIndex("ALBUM_ID"));
                long artist_id = cursor.getLong(cursor.getColumnIndex("ARTIST_ID"));
                long duration = cursor.getLong(cursor.getColumnIndex("DURATION"));
                long dateAdded = cursor.getLong(cursor.getColumnIndex("CREATE_TIME"));
                String file_size = cursor.getString(cursor.getColumnIndex("FILE_SIZE"));
                long timeAdded = cursor.getLong(cursor.getColumnIndex("TIME_ADD_TO_DB"));
                if (album == null) {
                    album = "Unknown";
                }
                if (artist == null) {
                    artist = "Unknown";
                }
                // The playlist name comes from the argument rather than from the column, which is
                // equal because of the WHERE clause.
                Song song = new Song(
                        id, title, album, artist,
                        path, album_id, artist_id, duration,
                        dateAdded, file_size, playlistName, timeAdded, false);
                File file = new File(path);
                if (file.exists() && file.length() > 0 && duration >=1000) {
                    songs.add(song);
                }else {
                    deleteSong("TABLE_PLAYLIST",song);
                }
                cursor.moveToNext();
            }
            cursor.close();
            // chế độ sắp xếp dùng khi so sánh các Song
            Song.sortMode = 5;
            Collections.sort(songs);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songs;
    }

}
