/*
 * Stand-in for the device's media library: the ContentProvider of the "media" authority that a
 * phone supplies and Robolectric lacks. It indexes a folder of audio files into an in-memory
 * SQLite table and answers, with what it reads from the files (AudioFileInfo), the MediaStore
 * calls the app makes:
 *   audio/media and file (list and item): query, insert, update, delete, getType, openFile;
 *   audio/albums, audio/artists (and artists/#/albums), audio/genres, audio/genres/#/members:
 *   query, grouped from the audio rows;
 *   audio/albumart (list and item): query, insert, update, delete, openFile;
 *   call "create_delete_request" (MediaStore.createDeleteRequest): a PendingIntent that stands
 *   for the system's consent screen; the host grants it with confirmDeleteRequest().
 * Selections and sort orders are SQL over the MediaStore column names, as on a phone. Hosts
 * (tests, the start example) create and register it; the app's code never names it.
 */
package app.host;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaLibraryProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    /** Action of the intent behind the PendingIntent that createDeleteRequest returns. */
    public static final String ACTION_DELETE_REQUEST = "app.host.action.MEDIA_DELETE_REQUEST";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUMS_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTISTS_ID = 6;
    private static final int ARTIST_ALBUMS = 7;
    private static final int GENRES = 8;
    private static final int GENRES_ID = 9;
    private static final int GENRE_MEMBERS = 10;
    private static final int ALBUMART = 11;
    private static final int ALBUMART_ID = 12;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "*" is the volume: external, external_primary, internal.
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/file", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/file/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#", GENRES_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart", ALBUMART);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUMART_ID);
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, media_type INTEGER DEFAULT 2, title TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, album_artist TEXT,"
                    + " genre TEXT, genre_id INTEGER, track INTEGER, year INTEGER, duration INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, relative_path TEXT,"
                    + " volume_name TEXT DEFAULT 'external_primary', is_pending INTEGER DEFAULT 0,"
                    + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                    + " is_podcast INTEGER DEFAULT 0, is_audiobook INTEGER DEFAULT 0,"
                    + " is_recording INTEGER DEFAULT 0, owner_package_name TEXT)",
            "CREATE TABLE album_art (_id INTEGER PRIMARY KEY AUTOINCREMENT, album_id INTEGER UNIQUE,"
                    + " _data TEXT)",
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id, MIN(album) AS album,"
                    + " MIN(artist) AS artist, MIN(artist_id) AS artist_id, COUNT(*) AS numsongs,"
                    + " MIN(year) AS minyear, MAX(year) AS maxyear,"
                    + " (SELECT _data FROM album_art WHERE album_art.album_id = audio.album_id) AS album_art"
                    + " FROM audio WHERE is_pending = 0 GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, MIN(artist) AS artist,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio WHERE is_pending = 0 GROUP BY artist_id",
            "CREATE VIEW artist_albums AS SELECT album_id AS _id, album_id, artist_id, MIN(album) AS album,"
                    + " MIN(artist) AS artist, COUNT(*) AS numsongs_by_artist, MIN(year) AS minyear,"
                    + " MAX(year) AS maxyear FROM audio WHERE is_pending = 0 GROUP BY album_id, artist_id",
            "CREATE VIEW genres AS SELECT genre_id AS _id, MIN(genre) AS name FROM audio"
                    + " WHERE is_pending = 0 AND genre_id IS NOT NULL GROUP BY genre_id",
            "CREATE VIEW genre_members AS SELECT audio.*, _id AS audio_id FROM audio"
                    + " WHERE is_pending = 0",
    };

    private SQLiteDatabase db;
    // Album, artist and genre ids by name, kept for the provider's life as MediaStore keeps them.
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<String, Long> artistIds = new HashMap<>();
    private final Map<String, Long> genreIds = new HashMap<>();
    private final List<Uri> pendingDeleteRequest = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db();
        return true;
    }

    private synchronized SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }
        return db;
    }

    // ---------------------------------------------------------------- indexing

    /**
     * Indexes every audio file under folder (sub-folders too, except hidden ones and those holding
     * a .nomedia file) that is not indexed yet, in name order. Returns the number of files added.
     */
    public int index(File folder) {
        int added = 0;
        File[] files = folder.listFiles();
        if (files == null) return 0;
        Arrays.sort(files);
        if (new File(folder, ".nomedia").exists()) return 0;
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                added += index(file);
            } else if (AudioFileInfo.mimeTypeOf(file.getName()) != null && idOf(file) < 0) {
                scanFile(file);
                added++;
            }
        }
        return added;
    }

    /**
     * Reads one file into the library as the media scanner does: a new row for a new file, the
     * row refreshed for a known one, the row removed when the file is gone. Returns the row's URI,
     * or null when the file is gone or not audio.
     */
    public Uri scanFile(File file) {
        long id = idOf(file);
        if (!file.isFile() || AudioFileInfo.mimeTypeOf(file.getName()) == null) {
            if (id >= 0) db().delete("audio", "_id=?", new String[]{String.valueOf(id)});
            notifyChange();
            return null;
        }
        ContentValues values = scannedValues(file);
        if (id >= 0) {
            db().update("audio", values, "_id=?", new String[]{String.valueOf(id)});
        } else {
            values.put("date_added", file.lastModified() / 1000);
            id = db().insert("audio", null, values);
        }
        notifyChange();
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id);
    }

    /** The file behind an audio/media or file item URI, or null. */
    public File fileOf(Uri uri) {
        int match = MATCHER.match(uri);
        if (match != AUDIO_ID) return null;
        try (Cursor c = db().rawQuery("SELECT _data FROM audio WHERE _id=?",
                new String[]{String.valueOf(ContentUris.parseId(uri))})) {
            return c.moveToFirst() && c.getString(0) != null ? new File(c.getString(0)) : null;
        }
    }

    private long idOf(File file) {
        try (Cursor c = db().rawQuery("SELECT _id FROM audio WHERE _data=?",
                new String[]{file.getAbsolutePath()})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** What the file itself says: tags (the file name when it has no title), duration, size, dates. */
    private ContentValues scannedValues(File file) {
        AudioFileInfo info = AudioFileInfo.read(file);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", info.title != null ? info.title : stripExtension(file.getName()));
        values.put("artist", info.artist);
        values.put("album", info.album != null ? info.album : parentName(file));
        values.put("album_artist", info.albumArtist);
        values.put("genre", info.genre);
        values.put("track", info.track);
        values.put("year", info.year > 0 ? Integer.valueOf(info.year) : null);
        values.put("duration", info.duration);
        values.put("_size", file.length());
        values.put("mime_type", info.mimeType);
        values.put("date_modified", file.lastModified() / 1000);
        fillDerived(values);
        return values;
    }

    /** Columns that follow from others: names and bucket from _data, ids from album/artist/genre. */
    private void fillDerived(ContentValues values) {
        if (values.containsKey("_data") && values.getAsString("_data") != null) {
            File file = new File(values.getAsString("_data"));
            values.put("_display_name", file.getName());
            File parent = file.getParentFile();
            values.put("bucket_display_name", parent != null ? parent.getName() : null);
            values.put("bucket_id", parent != null ? parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode() : 0);
            values.put("relative_path", relativePath(parent));
        }
        if (values.containsKey("album")) {
            values.put("album_id", idFor(albumIds, values.getAsString("album")));
        }
        if (values.containsKey("artist")) {
            values.put("artist_id", idFor(artistIds, values.getAsString("artist")));
        }
        if (values.containsKey("genre")) {
            String genre = values.getAsString("genre");
            values.put("genre_id", genre == null ? null : idFor(genreIds, genre));
        }
    }

    private static synchronized long idFor(Map<String, Long> ids, String name) {
        String key = name == null ? "" : name;
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
        }
        return id;
    }

    private static String relativePath(File dir) {
        if (dir == null) return null;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String path = dir.getAbsolutePath() + File.separator;
        return path.startsWith(root) ? path.substring(root.length()) : null;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String parentName(File file) {
        File parent = file.getParentFile();
        return parent != null ? parent.getName() : null;
    }

    private void notifyChange() {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(Uri.parse("content://media/external"), null);
        }
    }

    // ---------------------------------------------------------------- ContentProvider

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String table;
        // The URI's own condition; its value (an id from the URI) goes first in the arguments.
        String clause = null;
        String value = null;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                table = "audio";
                clause = "is_pending = 0";
                break;
            case AUDIO_ID:
                table = "audio";
                clause = "_id = ?";
                value = uri.getLastPathSegment();
                break;
            case ALBUMS:
                table = "albums";
                break;
            case ALBUMS_ID:
                table = "albums";
                clause = "_id = ?";
                value = uri.getLastPathSegment();
                break;
            case ARTISTS:
                table = "artists";
                break;
            case ARTISTS_ID:
                table = "artists";
                clause = "_id = ?";
                value = uri.getLastPathSegment();
                break;
            case ARTIST_ALBUMS:
                table = "artist_albums";
                clause = "artist_id = ?";
                value = segments.get(3);
                break;
            case GENRES:
                table = "genres";
                break;
            case GENRES_ID:
                table = "genres";
                clause = "_id = ?";
                value = uri.getLastPathSegment();
                break;
            case GENRE_MEMBERS:
                table = "genre_members";
                clause = "genre_id = ?";
                value = segments.get(3);
                break;
            case ALBUMART:
                table = "album_art";
                break;
            case ALBUMART_ID:
                table = "album_art";
                clause = "album_id = ?";
                value = uri.getLastPathSegment();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        if (clause != null) builder.appendWhere(clause);
        Cursor cursor = builder.query(db(), projection, selection, args(value, selectionArgs), null, null, sortOrder);
        if (getContext() != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO: return "vnd.android.cursor.dir/audio";
            case AUDIO_ID:
                try (Cursor c = db().rawQuery("SELECT mime_type FROM audio WHERE _id=?",
                        new String[]{String.valueOf(ContentUris.parseId(uri))})) {
                    return c.moveToFirst() ? c.getString(0) : null;
                }
            case ALBUMS: case ARTIST_ALBUMS: return "vnd.android.cursor.dir/albums";
            case ALBUMS_ID: return "vnd.android.cursor.item/album";
            case ARTISTS: return "vnd.android.cursor.dir/artists";
            case ARTISTS_ID: return "vnd.android.cursor.item/artist";
            case GENRES: return "vnd.android.cursor.dir/genre";
            case GENRES_ID: return "vnd.android.cursor.item/genre";
            case GENRE_MEMBERS: return "vnd.android.cursor.dir/audio";
            case ALBUMART_ID: return "image/jpeg";
            default: return null;
        }
    }

    /**
     * A new audio row, as the editor saves a cut: the file is created at RELATIVE_PATH/DISPLAY_NAME
     * under external storage (or at _data), empty, for the caller to write through openFile. The
     * library sets the dates itself, as MediaStore does.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        ContentValues values = new ContentValues(initial);
        switch (MATCHER.match(uri)) {
            case AUDIO: {
                String path = values.getAsString("_data");
                String name = values.getAsString("_display_name");
                if (path == null) {
                    if (name == null) throw new IllegalArgumentException("No _display_name for " + uri);
                    String relative = values.getAsString("relative_path");
                    if (relative == null) relative = Environment.DIRECTORY_MUSIC + File.separator;
                    // the public directory named by the first part, as on a phone
                    int slash = relative.indexOf('/');
                    File top = Environment.getExternalStoragePublicDirectory(slash < 0 ? relative : relative.substring(0, slash));
                    path = new File(new File(top, slash < 0 ? "" : relative.substring(slash + 1)), name).getAbsolutePath();
                }
                File file = new File(path);
                try {
                    File parent = file.getParentFile();
                    if (parent != null) parent.mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    throw new IllegalStateException("Failed to create " + file, e);
                }
                values.put("_data", path);
                if (!values.containsKey("title")) values.put("title", stripExtension(file.getName()));
                if (!values.containsKey("album")) values.put("album", parentName(file));
                if (!values.containsKey("artist")) values.putNull("artist");
                if (!values.containsKey("mime_type")) values.put("mime_type", AudioFileInfo.mimeTypeOf(file.getName()));
                long now = System.currentTimeMillis() / 1000;
                values.put("date_added", now);
                values.put("date_modified", now);
                values.put("_size", file.length());
                if (getContext() != null) values.put("owner_package_name", getContext().getPackageName());
                fillDerived(values);
                long id = db().insert("audio", null, values);
                notifyChange();
                return ContentUris.withAppendedId(uri, id);
            }
            case ALBUMART: {
                db().insertWithOnConflict("album_art", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange();
                return ContentUris.withAppendedId(uri, values.getAsLong("album_id"));
            }
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
    }

    /**
     * Updates the matching rows. A new _data renames the row (display name, bucket); clearing
     * IS_PENDING publishes a row the app has just written, so its file is read again and what the
     * file says fills every column the update does not set itself.
     */
    @Override
    public int update(Uri uri, ContentValues initial, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues(initial);
        int match = MATCHER.match(uri);
        String table;
        String where = selection;
        String[] whereArgs = selectionArgs;
        if (match == AUDIO_ID || match == ALBUMART_ID) {
            where = and(match == AUDIO_ID ? "_id = ?" : "album_id = ?", selection);
            whereArgs = args(uri.getLastPathSegment(), selectionArgs);
        }
        if (match == AUDIO || match == AUDIO_ID) {
            table = "audio";
            fillDerived(values);
        } else if (match == ALBUMART || match == ALBUMART_ID) {
            table = "album_art";
        } else {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        Integer pending = values.getAsInteger("is_pending");
        List<Long> published = new ArrayList<>();
        if (table.equals("audio") && pending != null && pending == 0) {
            try (Cursor c = db().query("audio", new String[]{"_id"}, where, whereArgs, null, null, null)) {
                while (c.moveToNext()) published.add(c.getLong(0));
            }
        }
        int count = db().update(table, values, where, whereArgs);
        for (long id : published) {
            String path = null;
            try (Cursor c = db().rawQuery("SELECT _data FROM audio WHERE _id=?", new String[]{String.valueOf(id)})) {
                if (c.moveToFirst()) path = c.getString(0);
            }
            if (path == null || !new File(path).isFile()) continue;
            ContentValues scanned = scannedValues(new File(path));
            for (String key : initial.keySet()) {
                scanned.remove(key);
            }
            fillDerived(scanned);
            db().update("audio", scanned, "_id=?", new String[]{String.valueOf(id)});
        }
        if (count > 0) notifyChange();
        return count;
    }

    /** Deletes the matching rows and, as MediaStore does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String where = selection;
        String[] whereArgs = selectionArgs;
        if (match == AUDIO_ID || match == ALBUMART_ID) {
            where = and(match == AUDIO_ID ? "_id = ?" : "album_id = ?", selection);
            whereArgs = args(uri.getLastPathSegment(), selectionArgs);
        }
        if (match == ALBUMART || match == ALBUMART_ID) {
            int count = db().delete("album_art", where, whereArgs);
            if (count > 0) notifyChange();
            return count;
        }
        if (match != AUDIO && match != AUDIO_ID) throw new UnsupportedOperationException("Cannot delete " + uri);
        List<String> paths = new ArrayList<>();
        try (Cursor c = db().query("audio", new String[]{"_data"}, where, whereArgs, null, null, null)) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        int count = db().delete("audio", where, whereArgs);
        for (String path : paths) {
            if (path != null) new File(path).delete();
        }
        if (count > 0) notifyChange();
        return count;
    }

    /**
     * The file of an audio item, or the art of an album: the picture stored for it, else the
     * cover embedded in one of its songs. Writing the art of an album that has none keeps it in
     * a file of the library's own.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int flags = ParcelFileDescriptor.parseMode(mode);
        int access = flags & ParcelFileDescriptor.MODE_READ_WRITE;
        boolean write = access == ParcelFileDescriptor.MODE_WRITE_ONLY || access == ParcelFileDescriptor.MODE_READ_WRITE;
        File file;
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
                file = fileOf(uri);
                break;
            case ALBUMART_ID: {
                long albumId = ContentUris.parseId(uri);
                file = null;
                try (Cursor c = db().rawQuery("SELECT _data FROM album_art WHERE album_id=?",
                        new String[]{String.valueOf(albumId)})) {
                    if (c.moveToFirst() && c.getString(0) != null) file = new File(c.getString(0));
                }
                if (file == null && !write) {
                    file = embeddedArt(albumId);
                } else if (file == null && write && getContext() != null) {
                    file = new File(new File(getContext().getFilesDir(), "albumthumbs"), albumId + ".jpg");
                    ContentValues values = new ContentValues();
                    values.put("album_id", albumId);
                    values.put("_data", file.getAbsolutePath());
                    db().insertWithOnConflict("album_art", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                break;
            }
            default:
                file = null;
                break;
        }
        if (file == null) throw new FileNotFoundException("No file for " + uri);
        if (write) {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
        } else if (!file.isFile()) {
            throw new FileNotFoundException(file + " not found");
        }
        return ParcelFileDescriptor.open(file, flags);
    }

    /** The first cover embedded in a song of the album, copied to a cache file; null when none. */
    private File embeddedArt(long albumId) {
        if (getContext() == null) return null;
        List<String> paths = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT _data FROM audio WHERE album_id=? ORDER BY _id",
                new String[]{String.valueOf(albumId)})) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        for (String path : paths) {
            byte[] picture = path == null ? null : AudioFileInfo.read(new File(path)).picture;
            if (picture == null) continue;
            File file = new File(new File(getContext().getCacheDir(), "albumart"), String.valueOf(albumId));
            file.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                out.write(picture);
                return file;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * MediaStore.createDeleteRequest: remembers the items and answers with a PendingIntent that
     * stands for the system's consent screen. Nothing is deleted until the host grants it.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("create_delete_request".equals(method) && extras != null) {
            ClipData clip = extras.getParcelable("clip_data");
            synchronized (pendingDeleteRequest) {
                pendingDeleteRequest.clear();
                for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                    pendingDeleteRequest.add(clip.getItemAt(i).getUri());
                }
            }
            Intent intent = new Intent(ACTION_DELETE_REQUEST);
            intent.setClipData(clip);
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return result;
        }
        return super.call(method, arg, extras);
    }

    /** The user agrees to the last delete request: its rows and files are deleted. Returns the count. */
    public int confirmDeleteRequest() {
        List<Uri> uris;
        synchronized (pendingDeleteRequest) {
            uris = new ArrayList<>(pendingDeleteRequest);
            pendingDeleteRequest.clear();
        }
        int count = 0;
        for (Uri uri : uris) {
            count += delete(uri, null, null);
        }
        return count;
    }

    /** The user declines the last delete request. */
    public void cancelDeleteRequest() {
        synchronized (pendingDeleteRequest) {
            pendingDeleteRequest.clear();
        }
    }

    /** value ahead of the caller's arguments, for a clause placed ahead of the caller's selection. */
    private static String[] args(String value, String[] selectionArgs) {
        if (value == null) return selectionArgs;
        if (selectionArgs == null) return new String[]{value};
        String[] args = new String[selectionArgs.length + 1];
        args[0] = value;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    private static String and(String clause, String selection) {
        return selection == null || selection.trim().isEmpty() ? clause : clause + " AND (" + selection + ")";
    }
}
