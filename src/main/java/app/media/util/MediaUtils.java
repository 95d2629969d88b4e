/*
 * Turns MediaStore audio rows or raw audio files into Song objects, and edits the saved playing
 * queue and the playlists stored as JSON. The three song-list queries (getAllSongs, loadSongs,
 * getRecentSongs) share one row recipe: read the store columns, re-read durations under one second
 * from the file with MediaMetadataRetriever, take the title from the file name, fill empty names
 * with placeholders, and keep only existing files with positive length and duration. getAlbum
 * builds on loadSongs, and both folder scanners build on loadSong. The queue methods load and save
 * the current song, playing list and playing index through AppUtils and PreferenceUtils, then
 * start SongService with refresh actions and message MainActivity's static UI handler when it is
 * set.
 */
package app.media.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.db.SongDao;
import app.model.Album;
import app.model.Category;
import app.model.Folder;
import app.model.Song;
import app.ui.util2.AppUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import lombok.SneakyThrows;

/**
 * Holds only static helpers and declares no fields, but getAllSongs writes Song's static sort
 * settings, which stay set after it returns.
 */
public class MediaUtils {


    /**
     * Scales a byte count by 1024 per step and labels it KB, MB or GB, with at most one decimal
     * place. Sizes of 1024 bytes or less never enter the branch, so temp stays 0 and the result is
     * "0 KB". Example: 1572864 bytes gives 1536 after the first step, which exceeds 1024, so it
     * becomes 1.5 and prints "1.5 MB".
     */
    public static String formatFileSize(long size) {
        float temp=0;
        DecimalFormat df = new DecimalFormat("###.#");
        String unit =" KB";

        if (size>1024)
        {
            // The division is done on longs before the cast, so the KB figure is a whole number:
            // 1536 bytes gives 1, not 1.5.
            temp=(float)(size / 1024);
            if (temp>1024){
                temp=temp/1024;
                // Only a value above 1024 MB takes a third step; there is no unit above GB, so
                // very large values show a GB figure above 1024.
                if (temp>1024){
                    temp/=1024;
                    unit = " GB";
                }else {
                    unit = " MB";
                }
            }
        }

        String result = df.format(temp) + unit;

        return result;
    }

    /**
     * Cuts from the last dot onward, so "a.b.mp3" gives "a.b". With no dot, lastIndexOf returns
     * -1, substring throws, and the name is returned unchanged; a null name also comes back as
     * null through the catch.
     */
    public static String stripExtension(String fileName) {
        try {
            return fileName.substring(0, fileName.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
            return fileName;
        }
    }

    /**
     * Returns the MediaStore audio _ID of the first row whose DATA column equals the path exactly.
     * A null context, a null or empty path, no match, a null cursor and a query failure all give
     * 0, so the id alone cannot tell these cases apart.
     */
    public static long getSongIdByPath(Context context, String path) {
        if (context == null || path == null || path.isEmpty()) {
            return 0;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // This lookup always uses EXTERNAL_CONTENT_URI, unlike the list queries, which switch to
        // the VOLUME_EXTERNAL URI on API 29 and above.
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{android.provider.MediaStore.Audio.AudioColumns._ID};
        String selection = android.provider.MediaStore.Audio.AudioColumns.DATA + "=?";
        String[] selectionArgs = new String[]{path};
        try {
            Cursor musicCursor = contentResolver.query(uri,
                    projection,
                    selection,
                    selectionArgs,
                    null);

            // moveToFirst is false for an empty result, which falls through to close the cursor
            // and return 0.
            if (musicCursor != null && musicCursor.moveToFirst()) {
                //get columns
                int idColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns._ID);
                long id = musicCursor.getLong(idColumn);
                musicCursor.close();
                return id;

            }
            if (musicCursor != null) musicCursor.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @SneakyThrows
    public static Song loadSong(Context context, String path) {
        if (context ==null) return null;
        Song song = null;
        // A null path throws NullPointerException here, before any of the catch blocks can handle
        // it.
        File file = new File(path);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String title = file.getName();
        // With no dot in the name pos is -1, substring throws, and the catch keeps the full file
        // name as the title.
        int pos = title.lastIndexOf(".");
        try {
            title = title.substring(0,pos);
        }catch (Exception e){
            e.printStackTrace();
        }
        // These placeholders survive only if setDataSource fails; after it succeeds,
        // extractMetadata may return null, and the isEmpty checks below turn that back into
        // "Unknown".
        String artist = "Unknown";
        String album = "Unknown";
        long duration =0;
        try {
            mmr.setDataSource(path);
            album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM); //album

            artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            // A missing duration makes parseLong throw NumberFormatException, which the
            // RuntimeException catch handles, so duration stays 0 and no Song is built.
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException ex) {
            ex.printStackTrace();

        }

        if (!TextUtils.isEmpty(path) && new File(path).exists() ) {
            if (TextUtils.isEmpty(title)){
                title = "Song Unknown";
            }

            if (TextUtils.isEmpty(artist)){
                artist ="Unknown";
            }

            if (TextUtils.isEmpty(album)){
                album="Unknown";
            }

            String size = formatFileSize(file.length());
            // Both conditions must hold, or song stays null; the retriever is still released below
            // either way.
            if (duration >0 && file.length() > 0)
                song = new Song(-1, title, album, artist, path, 0, 0, duration, 0, size, "", -1,false);
        }
        // Reached on every path after the context check, including after a failed setDataSource,
        // so the retriever is always released there.
        mmr.release();
        return song;
    }

    /**
     * Rewrites DATA and TITLE on every external audio row whose DATA equals the old song's path,
     * so several rows change if several share that path. Any failure, such as a missing write
     * permission, is printed and ignored, and the caller gets no signal that the store still holds
     * the old path.
     */
    public static void updateSongPath(Context context, Song oldSong,Song newSong){
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, newSong.path);
            values.put(MediaStore.Audio.Media.TITLE, newSong.title);
            context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media.DATA + " =? ", new String[]{oldSong.path});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests deletion of one MediaStore audio item for a fragment, which must be attached
     * because getActivity() is dereferenced. On Android 11 and later it starts the system
     * delete-confirmation dialog; true only means the dialog was launched, and the outcome arrives
     * later in the fragment's onActivityResult with requestCode. On Android 10 it deletes at once
     * and, when exactly one row goes, calls onActivityResult itself with RESULT_OK, so callers
     * handle both versions in one place. Below Android 10 it returns false without deleting.
     */
    public static boolean requestDeleteSong(final Fragment fragment, Uri uri, int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ArrayList<Uri> uris = new ArrayList<>();

            uris.add(uri);
            // createDeleteRequest takes a collection, so the single uri is wrapped in a
            // one-element list.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(fragment.getActivity().getContentResolver(), uris);
            try {
                fragment.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null, 0,0,0, null);
                return true;
            } catch (IntentSender.SendIntentException sendEx) {
                sendEx.printStackTrace();
                return false;
            }

        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            try {
                // Zero rows, or more than one, counts as failure and returns false with no
                // callback.
                int row = fragment.getActivity().getContentResolver().delete(uri, null, null);
                if (row == 1){
                    // The empty Intent stands in for the result data the system dialog would
                    // otherwise return.
                    fragment.onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
                    return true;
                }
            } catch (SecurityException ex) {
            }
            return false;
        }
        return false;
    }

    /**
     * Decodes artwork from the album-art content URI with the given id appended, returning null
     * when the provider has no file for it. Both Exception and Error are caught, so a missing
     * entry or an OutOfMemoryError during decoding gives null instead of a crash.
     */
    public static Bitmap getAlbumArt(Context context, long audio_id) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, audio_id);

            // openFileDescriptor throws FileNotFoundException when no artwork exists, which lands
            // in the Exception catch and leaves bm null.
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");

            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
                pfd.close();

            }
        }
        catch(Error ee){}
        catch (Exception e) {
        }
        return bm;
    }

    /**
     * Builds the same album-art URI as getAlbumArt but opens nothing, so it does no I/O and cannot
     * fail on a missing image.
     */
    public static Uri getAlbumArtUri(long audio_id) {
        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(sArtworkUri, audio_id);
    }

    /**
     * Returns the picture embedded in the file's metadata as a Bitmap. Without one it falls back
     * to getFrameAtTime, which returns null when the source has no frame to give. A path the
     * retriever cannot open returns null before any decoding.
     */
    public static Bitmap extractEmbeddedArt(String filePath) {

        MediaMetadataRetriever m = new MediaMetadataRetriever();

        Bitmap bitmap = null;

        try {
            m.setDataSource(filePath);

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return null;
        }
        byte[] data = m.getEmbeddedPicture();
        if (data != null) {
            // decodeByteArray returns null when the bytes are not a decodable image, and that null
            // is returned as is.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        } else {

            bitmap = m.getFrameAtTime();
        }
        try {
            // release declares IOException here; it is ignored because the bitmap has already been
            // produced.
            m.release();
        } catch (IOException ignored) {
        }
        return bitmap;

    }


    /**
     * Lists every external audio item as a Song, one per MediaStore row whose file exists with
     * positive length and duration. Rows arrive newest first by DATE_ADDED, then the list is
     * re-sorted with Collections.sort after Song's static sortMode and sortDirection are refreshed
     * from preferences. A null context returns an empty list; a failure returns whatever was
     * gathered so far, unsorted.
     */
    public static List<Song> getAllSongs(Context context) {
        ArrayList<Song> songList = new ArrayList<>();
        if (context == null) return songList;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor musicCursor = null;
        Uri contentUri;
        if (Build.VERSION.SDK_INT >=29)
        {
            contentUri =MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        else
        {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        // With no selection every audio row is read, whether or not the store marks it as music.
        final String where = null;
        final String sortOrder = MediaStore.Audio.Media.DATE_ADDED  + " DESC";
        try {
            // One retriever serves every row that needs a duration re-read and is released once
            // after the loop.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            final String[] PROJECTION = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED


            };
            musicCursor = contentResolver.query(contentUri, PROJECTION, where, null,sortOrder);

            // An empty result or a null cursor skips the loop, and the empty list is still sorted
            // and returned.
            if (musicCursor != null && musicCursor.moveToFirst()) {
                //get columns
                int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int pathColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int albumIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int artistId = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int dateColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                //add songs to list

                do {

                    long thisId = musicCursor.getLong(idColumn);
                    String thisAlbum = musicCursor.getString(albumColumn);
                    String thisArtist = musicCursor.getString(artistColumn);
                    String thisPath = musicCursor.getString(pathColumn);
                    long albumId = musicCursor.getLong(albumIdColumn);
                    long artistsId = musicCursor.getLong(artistId);
                    long duration = musicCursor.getLong(durationColumn);
                    // Store durations under 1000 ms are re-read from the file itself. If that
                    // fails the stored value stays, and a 0 then drops the row at the duration
                    // check below. Example: a stored 0 with a file reporting 215000 keeps the row
                    // with 215000.
                    if (duration <1000){
                        try {
                            mmr.setDataSource(thisPath);
                            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();

                        }
                    }
                    long dateAdded = musicCursor.getLong(dateColumn);

                    File file = new File(thisPath);

                    // The title comes from the file name, not the store's TITLE column, which is
                    // not in the projection; "track.mp3" gives "track".
                    String thisTitle = stripExtension(file.getName());
                    // Rows the store still lists but whose file is gone from disk are skipped
                    // here.
                    if (!TextUtils.isEmpty(thisPath) && new File(thisPath).exists() ) {
                        if (TextUtils.isEmpty(thisTitle)){
                            thisTitle = "Song Unknown";
                        }

                        if (TextUtils.isEmpty(thisArtist)){
                            thisArtist ="Unknown";
                        }

                        if (TextUtils.isEmpty(thisAlbum)){
                            thisAlbum="Unknown";
                        }

                        String size = formatFileSize(file.length());
                        if (duration >0 && file.length() > 0)
                            songList.add(new Song(thisId, thisTitle, thisAlbum, thisArtist, thisPath, albumId, artistsId, duration, dateAdded, size, "", -1,false));
                    }
                }
                while (musicCursor.moveToNext());
            }
            if (musicCursor != null) musicCursor.close();
            mmr.release();
            // Song's static sort settings are refreshed from preferences right before the sort and
            // stay set after this method returns.
            Song.sortMode = PreferenceUtils.getSortMode(context);
            Song.sortDirection =  PreferenceUtils.getSortDirection(context);
            Collections.sort(songList);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return songList;
    }

    /**
     * Appends to songList the songs of one album (type 20), artist (type 21) or genre (type 22),
     * with idFrom as that album, artist or genre id; any other type appends nothing. Rows pass the
     * same checks and placeholders as getAllSongs, except that an empty title becomes "Unknown",
     * and no sort is applied, so rows keep the provider's default order. The caller's list is
     * changed in place and its existing entries stay; a null context or any failure is printed and
     * leaves whatever was appended so far.
     */
    public static void loadSongs(Context context, long idFrom, List<Song> songList, int type) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri;
            if (Build.VERSION.SDK_INT >=29)
            {
                uri =MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            }
            else
            {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            Cursor musicCursor = null;
            switch (type) {
                // songs of an artist
                case 21:
                    // idFrom is a long concatenated into the selection, so only a number ever ends
                    // up in the SQL text.
                    musicCursor = contentResolver.query(uri,
                            new String[]{MediaStore.Audio.AudioColumns._ID,
                                    android.provider.MediaStore.Audio.AudioColumns.ALBUM,
                                    android.provider.MediaStore.Audio.AudioColumns.ARTIST,
                                    android.provider.MediaStore.Audio.AudioColumns.DATA,
                                    android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID,
                                    MediaStore.Audio.Media.ARTIST_ID,
                                    MediaStore.Audio.AudioColumns.DURATION,
                                    MediaStore.Audio.AudioColumns.DATE_ADDED},

                            android.provider.MediaStore.Audio.Media.ARTIST_ID + "="
                                    + idFrom, null, null);

                    break;
                // songs of an album
                case 20:
                    musicCursor = contentResolver.query(uri,
                            new String[]{MediaStore.Audio.AudioColumns._ID,
                                    android.provider.MediaStore.Audio.AudioColumns.ALBUM,
                                    android.provider.MediaStore.Audio.AudioColumns.ARTIST,
                                    android.provider.MediaStore.Audio.AudioColumns.DATA,
                                    android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID,
                                    MediaStore.Audio.Media.ARTIST_ID,
                                    MediaStore.Audio.AudioColumns.DURATION,
                                    MediaStore.Audio.AudioColumns.DATE_ADDED},

                            android.provider.MediaStore.Audio.Media.ALBUM_ID + "="
                                    + idFrom, null, null);
                    break;
                // songs of a genre
                case 22:
                    // Genre members come from a per-genre URI, so no selection is needed and the
                    // API-dependent uri chosen above is not used for this case.
                    Uri contentUri = MediaStore.Audio.Genres.Members.getContentUri("external", idFrom);
                    musicCursor = contentResolver.query(contentUri,
                            new String[]{MediaStore.Audio.AudioColumns._ID,
                                    android.provider.MediaStore.Audio.AudioColumns.ALBUM,
                                    android.provider.MediaStore.Audio.AudioColumns.ARTIST,
                                    android.provider.MediaStore.Audio.AudioColumns.DATA,
                                    android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID,
                                    MediaStore.Audio.Media.ARTIST_ID,
                                    MediaStore.Audio.AudioColumns.DURATION,
                                    MediaStore.Audio.AudioColumns.DATE_ADDED},

                            null, null, null);

                    break;

                // An unknown type leaves the cursor null, so the block below is skipped and
                // songList is left unchanged.
                default:

                    break;
            }

            if (musicCursor != null && musicCursor.moveToFirst()) {

                //get columns
                int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int pathColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int albumIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int artistId = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int dateColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED );

                do {

                    long thisId = musicCursor.getLong(idColumn);
                    String thisAlbum = musicCursor.getString(albumColumn);
                    String thisArtist = musicCursor.getString(artistColumn);
                    String thisPath = musicCursor.getString(pathColumn);
                    long albumId = musicCursor.getLong(albumIdColumn);
                    long artistsId = musicCursor.getLong(artistId);
                    long duration = musicCursor.getLong(durationColumn);
                    // Same sub-second duration re-read as in getAllSongs, sharing the one
                    // retriever for all rows.
                    if (duration <1000){
                        try {
                            mmr.setDataSource(thisPath);
                            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();

                        }

                    }
                    long dateAdded = musicCursor.getLong(dateColumn);
                    File file = new File(thisPath);

                    String thisTitle = stripExtension(file.getName());
                    if (!TextUtils.isEmpty(thisPath) && new File(thisPath).exists() ) {
                        if (TextUtils.isEmpty(thisTitle)){
                            thisTitle = "Unknown";
                        }

                        if (TextUtils.isEmpty(thisArtist)){
                            thisArtist ="Unknown";
                        }

                        if (TextUtils.isEmpty(thisAlbum)){
                            thisAlbum="Unknown";
                        }
                        String size = formatFileSize(file.length());
                        if (duration >0 && file.length() > 0)
                            songList.add(new Song(thisId, thisTitle, thisAlbum, thisArtist, thisPath, albumId, artistsId, duration, dateAdded, size, "", -1,false));
                    }

                }
                while (musicCursor.moveToNext());
            }
            if (musicCursor != null) musicCursor.close();
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns up to 10 of the most recently added audio items, newest first by DATE_ADDED, with
     * the same row checks as getAllSongs. Skipped rows do not count toward the limit, so the loop
     * walks further down the cursor until 10 valid songs are found or rows run out. No re-sort is
     * done, so the order stays by date whatever the sort preferences are.
     */
    public static List<Song> getRecentSongs(Context context) {
        int recentMaxSize = 10;
        ArrayList<Song> list = new ArrayList<>();
        if (context == null) return list;
        ContentResolver musicResolver = context.getContentResolver();
        Uri contentUri;
        if (Build.VERSION.SDK_INT >=29)
        {
            contentUri =MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }
        else
        {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        final String where = null;
        final String sortOrder = MediaStore.Audio.Media.DATE_ADDED  + " DESC";
        final String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED
        };
        try {
            Cursor musicCursor = musicResolver.query(contentUri, projection, where, null, sortOrder);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();

            if (musicCursor != null && musicCursor.moveToFirst()) {
                //get columns
                int idColumn = musicCursor.getColumnIndex
                        (MediaStore.Audio.Media._ID);
                int albumColumn =  musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int pathColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int albumIdColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int artistId = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int dateColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED );

                //add songs to list
                do {

                    long thisId = musicCursor.getLong(idColumn);
                    String thisAlbum = musicCursor.getString(albumColumn);
                    String thisArtist = musicCursor.getString(artistColumn);
                    String thisPath = musicCursor.getString(pathColumn);
                    long albumId = musicCursor.getLong(albumIdColumn);
                    long artistsId = musicCursor.getLong(artistId);
                    long duration = musicCursor.getLong(durationColumn);
                    // Durations under one second are re-read from the file, as in getAllSongs,
                    // before the row is judged.
                    if (duration <1000){
                        try {
                            mmr.setDataSource(thisPath);
                            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();

                        }
                    }
                    long dateAdded = musicCursor.getLong(dateColumn);
                    File file = new File(thisPath);

                    String thisTitle = stripExtension(file.getName());
                    if (!TextUtils.isEmpty(thisPath) && new File(thisPath).exists()) {
                        if (TextUtils.isEmpty(thisTitle)){
                            thisTitle = "Song Unknown";
                        }

                        if (TextUtils.isEmpty(thisArtist)){
                            thisArtist ="Unknown";
                        }

                        if (TextUtils.isEmpty(thisAlbum)){
                            thisAlbum="Unknown";
                        }
                        String size = formatFileSize(file.length());
                        if (duration >0 && file.length() > 0) {
                            list.add(new Song(thisId, thisTitle, thisAlbum, thisArtist, thisPath, albumId, artistsId, duration, dateAdded, size, "", -1,false));
                            // break leaves the do-while without another moveToNext, and the cursor
                            // is still closed after the loop.
                            if (list.size() == recentMaxSize) break;
                        }
                    }

                }
                while (musicCursor.moveToNext());
            }
            if (musicCursor != null) musicCursor.close();
            mmr.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @SuppressLint("Range")
    public static Album getAlbum(Context context, long albumId) {
        if (context == null) return null;
        Album album = null;
        String[] columns = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST};
        try {

            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    columns, MediaStore.Audio.Albums._ID + "=" + albumId, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                if (TextUtils.isEmpty(name)) name = "Unknown";
                if (TextUtils.isEmpty(artistName)) artistName = "Unknown";
                List<Song> songs = new ArrayList<Song>();
                // Type 20 selects by ALBUM_ID, so the songs are those whose ALBUM_ID equals this
                // row's _ID; they come back unsorted.
                loadSongs(context, id, songs, 20);
                album = new Album(id, name, artistName, songs);
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return album;
    }

    /**
     * Replaces the playing list with listSongs, turns shuffle on and starts from a random song.
     * The index is drawn uniformly from 0 to size-1: with 5 songs, nextInt(5) gives 0 to 4, and
     * that song and index are saved as current. The list, shuffle flag, current song and index are
     * all saved before either service intent is sent, with ACTION_REFRESH_MEDIA_PLAYER sent ahead
     * of ACTION_REFRESH_LIST_SHUFFLE.
     */
    public static void shuffleAndPlay(Context context, List<Song> listSongs) {
        if (context == null || listSongs == null) return;
        if (listSongs.size() <= 0) {
            // The toast comes from the other AppUtils in app.ui.util, not the imported
            // app.ui.util2 one that handles the saved state.
            app.ui.util.AppUtils.showToastFromResource(context, R.string.list_is_empty, context, 0);
            return;
        }
        AppUtils.saveSongList(context, listSongs);
        AppUtils.setShuffleEnabled(context,true);
        int min = 0;
        int max = listSongs.size() - 1;
        Random random = new Random();
        int i = random.nextInt(max - min + 1);
        AppUtils.saveCurrentSong(context,listSongs.get(i));
        PreferenceUtils.setPlayingIndex(context,i);
        Intent intent = new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER");
        context.startService(intent);
        intent = new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE");
        context.startService(intent);
        AppUtils.requestNowPlaying(context);
        // The static handler is read once and checked for null; messages 5 and 11 are sent only
        // when it is set.
        Handler uiHandler = MainActivity.uiHandler;
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(5);
            MainActivity.uiHandler.sendEmptyMessage(11);
        }
    }

    /**
     * Appends listSongs to the end of the saved playing list. With no current song, or an empty
     * list, everything is appended and element 0 of the result becomes current at index 0 with a
     * player refresh; with no current song and a non-empty queue, element 0 is the old queue's
     * head. Otherwise songs whose path is already queued are removed from the caller's listSongs
     * before appending, so the argument is changed. Example: queue [A, B] with incoming [B, C]
     * leaves incoming as [C] and the queue as [A, B, C].
     */
    public static void addToQueue(Context context, List<Song> listSongs) {
        if (context == null || listSongs == null) return;
        if (listSongs.size() <= 0) {
            app.ui.util.AppUtils.showToastFromResource(context, R.string.list_is_empty, context, 0);
            return;
        }
        Song currentSong = AppUtils.loadCurrentSong(context);
        List<Song> mListSongs = AppUtils.loadPlayingList(context);
        boolean isPlaying = false;
        // isPlaying records that nothing was current, which later triggers message 1 to
        // MainActivity; the empty-queue branch below leaves it false.
        if (currentSong == null) {
            isPlaying = true;
            mListSongs.addAll(listSongs);
            AppUtils.saveCurrentSong(context,mListSongs.get(0));
            PreferenceUtils.setPlayingIndex(context,0);
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
        } else {
            if (mListSongs.size() <= 0) {
                mListSongs.addAll(listSongs);
                AppUtils.saveCurrentSong(context,mListSongs.get(0));
                PreferenceUtils.setPlayingIndex(context,0);
                context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
            } else {
                // Each queued song removes at most one entry from listSongs, the first with the
                // same path; queued songs must have non-null paths for equals to be called on
                // them.
                for (int i = 0; i < mListSongs.size(); i++) {

                    for (int j = 0; j < listSongs.size(); j++) {
                        if (mListSongs.get(i).path.equals(listSongs.get(j).path)) {
                            listSongs.remove(j);
                            break;
                        }
                    }
                }
                // Duplicates within listSongs itself are not checked, so repeated paths in the
                // argument are all appended.
                if (listSongs.size() > 0) mListSongs.addAll(listSongs);
            }
        }
        // The merged list is saved in every branch, while the shuffle order is rebuilt only when
        // shuffle is on.
        AppUtils.saveSongList(context, mListSongs);
        if (AppUtils.isShuffleEnabled(context)) {
            Intent intent = new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE");
            context.startService(intent);
        }
        Handler uiHandler = MainActivity.uiHandler;
        if (uiHandler != null && isPlaying) {
            uiHandler.sendEmptyMessage(1);
        }
        app.ui.util.AppUtils.showToastFromResource(context, R.string.add_list_song_to_queue_sucsess, context, 0);
    }

    /**
     * Inserts listSongs right after the current song in the saved playing list, moving any copies
     * already queued instead of duplicating them. The current song is never inserted: a
     * single-song list holding only the current song shows a toast, and otherwise its first
     * occurrence is removed from listSongs, which changes the caller's list. When the queue is
     * empty, or no longer holds the current song, the songs go to the front and element 0 becomes
     * current at index 0 with a player refresh.
     */
    public static void addToPlayNext(Context context, List<Song> listSongs) {
        if (context == null || listSongs == null) return;
        if (listSongs.size() <= 0) {
            app.ui.util.AppUtils.showToastFromResource(context, R.string.list_is_empty, context, 0);
            return;
        }
        Song currentSong = AppUtils.loadCurrentSong(context);
        boolean isPlaying = false;

        if (currentSong != null){
            if (listSongs.size()==1 && listSongs.get(0).path.equals(currentSong.path)){
                app.ui.util.AppUtils.showToastFromResource(context, R.string.song_is_playing, context, 0);
                return;
            }
            for (int i = 0; i < listSongs.size(); i++) {
                if (listSongs.get(i).path.equals(currentSong.path)) {
                    listSongs.remove(i);
                    break;
                }
            }
        }else isPlaying = true;
        // The queue is loaded after listSongs has been trimmed of the current song, so the
        // matching below works on the trimmed list.
        List<Song> mListSongs = AppUtils.loadPlayingList(context);
        if (mListSongs.size() > 0) {
            // drop songs already in the playing list, except the current one
            for (int i = 0; i < listSongs.size(); i++) {
                if (mListSongs.size()<=1) break;
                for (int j = 0; j < mListSongs.size(); j++) {
                    if (mListSongs.get(j).path.equals(listSongs.get(i).path)) {
                        if (currentSong != null){
                            if (currentSong.path.equals(mListSongs.get(j).path)) continue;
                        }
                        mListSongs.remove(j);
                        // Removing an entry before the playing index shifts the current song down
                        // by one, so the stored index is decremented to keep pointing at it.
                        // Example: queue [A, B, C] with C current at index 2 and incoming [A]: A
                        // is removed at 0, the index becomes 1, and A is later inserted after C,
                        // giving [B, C, A].
                        int pos = PreferenceUtils.getPlayingIndex(context);
                        if (j < pos) {
                            pos = pos - 1;
                            PreferenceUtils.setPlayingIndex(context,pos);
                        }
                    }
                }
            }
            // A current song that is no longer in the queue (deleted from it) counts as none.
            boolean currentInQueue = false;
            for (Song queued : mListSongs) {
                if (currentSong != null && queued.path.equals(currentSong.path)) currentInQueue = true;
            }
            if (!currentInQueue){
                // Prepending makes the first incoming song both element 0 and the new current
                // song, and the playing index is reset to 0 to match.
                mListSongs.addAll(0,listSongs);
                AppUtils.saveCurrentSong(context,mListSongs.get(0));
                PreferenceUtils.setPlayingIndex(context,0);
                context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
            }else{
                if (mListSongs.size() >0){
                    for(int i=0;i<mListSongs.size();i++){
                        if (currentSong.path.equals(mListSongs.get(i).path)){
                            // Insertion at i+1 places the songs directly after the current one.
                            // Example: queue [A, B, C, D] with B current and incoming [D, E]: D is
                            // removed first, leaving [A, B, C], and the result is [A, B, D, E, C].
                            mListSongs.addAll(i+1,listSongs);
                            break;
                        }
                    }
                }
            }
        } else {
            // An empty queue simply takes the incoming songs, with the first one made current at
            // index 0.
            mListSongs.addAll(listSongs);
            AppUtils.saveCurrentSong(context,mListSongs.get(0));
            PreferenceUtils.setPlayingIndex(context,0);
            context.startService(new Intent(context, SongService.class).setAction("ACTION_REFRESH_MEDIA_PLAYER"));
        }
        AppUtils.saveSongList(context, mListSongs);
        if (AppUtils.isShuffleEnabled(context)) {
            Intent intent = new Intent(context, SongService.class).setAction("ACTION_REFRESH_LIST_SHUFFLE");
            context.startService(intent);
        }
        Handler uiHandler = MainActivity.uiHandler;
        if (uiHandler != null && isPlaying) {
            uiHandler.sendEmptyMessage(1);
        }
        app.ui.util.AppUtils.showToastFromResource(context, R.string.add_list_song_to_playnext_sucsess, context, 0);

    }

    /**
     * Reads the playlists stored as JSON in preferences and fills each Category's songs from
     * SongDao by playlist name. Empty stored JSON, a null parse result and a parse failure all
     * give an empty list. The DAO is opened once before the loop and closed after it, so every
     * getPlaylistSongs call runs between open and close.
     */
    public static List<Category> getPlaylists(Context context) {
        if (context == null) return new ArrayList<Category>();
        List<Category> categoryList = new ArrayList<Category>();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String lists = PreferenceUtils.getPlaylistsJson(context);
        if (TextUtils.isEmpty(lists)) {
            return new ArrayList<Category>();
        }
        try {
            Type type = new TypeToken<List<Category>>() {
            }.getType();
            categoryList = gson.fromJson(lists, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (categoryList == null) return new ArrayList<Category>();
        if (categoryList.size() > 0) {
            SongDao songDao = new SongDao(context);
            songDao.open();
            for(int i =0 ;i < categoryList.size(); i++) {
                List<Song> songs = songDao.getPlaylistSongs(context, categoryList.get(i).name);
                // Songs loaded from the DAO replace whatever song data the JSON held for this
                // category.
                categoryList.get(i).songs = songs;

            }
            songDao.close();
        }
        return categoryList;
    }
    /**
     * Recursively collects into the shared folders list one Folder per directory that directly
     * holds at least one loadable audio file; the result is a flat list, not a tree.
     * Subdirectories are scanned inside the loop and the current folder is added after it, so
     * descendants appear before their ancestors. Each Folder gets this directory's name and
     * absolute path, true as its boolean argument and the caller's source label.
     */
    public static void scanFolder(Context context, File directory, List<Folder> folders, String source) {
        Folder folder = new Folder(directory.getName(), directory.getAbsolutePath(), new ArrayList<Song>(),true,source);

        File[] children = FileUtils.getChildFiles(directory);

        boolean isNotEmpty = false;
        // A null or empty listing returns before anything is added, and the Folder built above is
        // dropped.
        if (children == null || children.length == 0) {
            return;
        }

        for (File child : children) {

            if (child == null || child.getAbsolutePath().startsWith(".")){
                continue;
            }
            if (child.isDirectory()) {
                // Directories whose name starts with a dot are not entered, so hidden trees are
                // skipped entirely.
                if (!child.getName().startsWith(".")) scanFolder(context, child, folders, source);
            } else if (app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".mp3")
                    || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".m4a")
                    || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".ogg")
                    || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".wma")
                    || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".aac")
                    || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".wav")
                    || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".pcm")
                    || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".aiff")
                    || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".flac")) {
                // Files are chosen by extension alone, case-insensitively, across nine extensions;
                // loadSong then reads each file's metadata and returns null for ones without a
                // positive duration, which are left out.
                Song song = loadSong(context, child.getAbsolutePath());
                if (song != null) {
                    folder.songs.add(song);
                    isNotEmpty = true;
                }
            }
        }

        if (isNotEmpty) folders.add(folder);

    }

    /**
     * Same recursive, flat, descendants-first collection as scanFolder, but over
     * directory.listFiles(), with false as the boolean argument and the source fixed to "storage".
     * An empty listing adds nothing, since no song sets isNotEmpty.
     */
    public static void scanStorageFolder(Context context, File directory, List<Folder> folders) {
        String title = directory.getName();
        File storage = Environment.getExternalStorageDirectory();
        // The external storage root is labelled with its full path rather than its bare directory
        // name.
        if(directory.getAbsolutePath().equals(storage.toString())){
            title = "/storage/emulated/0";
        }
        Folder folder = new Folder(title, directory.getAbsolutePath(), new ArrayList<Song>(),false,"storage");

        File[] children = directory.listFiles();
        boolean isNotEmpty = false;
        if (children == null) {
            return;
        }


        for (File child : children) {

            if (child == null || child.getAbsolutePath().startsWith(".")){
                continue;
            }
            // Anything under the Android/data tree of the primary storage is skipped, both files
            // and directories.
            if (child.getAbsolutePath().contains("/storage/emulated/0/Android/data/")) continue;
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) scanStorageFolder(context, child, folders);
            } else if (app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".mp3")
                     || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".m4a")
                     || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".ogg")
                     || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".wma")
                     || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".aac")
                     || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".wav")
                     || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".pcm")
                     || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".aiff")
                     || app.ui.util.AppUtils.endsWithIgnoreCase(child.getName(), ".flac")) {
                Song song = loadSong(context, child.getAbsolutePath());
                if (song != null){
                    folder.songs.add(song);
                    isNotEmpty = true;
                }
            }
        }

        if (isNotEmpty) {
            folders.add(folder);
        }

    }

    /**
     * Adds an empty playlist with the given name to the JSON list in preferences and reports the
     * outcome as a status string: PLAYLIST_CREATE_ERROR for a null context, PLAYLIST_EXISTS when a
     * stored playlist already has exactly this name, and PLAYLIST_CREATE_SUCCESS after saving.
     * Names are compared with equals, so the match is case-sensitive and stored playlists must
     * have non-null names.
     */
    public static String createPlaylist(Context context, String name)
    {
        if (context == null) return "PLAYLIST_CREATE_ERROR";
        List<Category> categoryList = new ArrayList<Category>();
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String lists = PreferenceUtils.getPlaylistsJson(context);
        try {
            Type type = new TypeToken<List<Category>>() {}.getType();
            categoryList = gson.fromJson(lists, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null parse result starts a new empty list so the first playlist can still be added.
        if (categoryList == null) categoryList = new ArrayList<Category>();
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).name.equals(name)) {
                return "PLAYLIST_EXISTS";
            }
        }

        // The new playlist starts with an empty song list and goes at the end, after all existing
        // playlists.
        categoryList.add(new Category(name, new ArrayList<>()));

        // disableHtmlEscaping keeps characters such as <, > and & literal in the saved JSON
        // instead of writing them as unicode escapes.
        String Json = gson.toJson(categoryList);
        PreferenceUtils.savePlaylistsJson(context,Json);
        return "PLAYLIST_CREATE_SUCCESS";
    }
}
