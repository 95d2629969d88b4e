/*
 * Holds the app's shared list of music folders in static fields and keeps it current.
 * LoadSongsTask builds a new list off the UI thread, then onPostExecute copies it into folders and
 * posts message 13 to MainActivity. On API R and above the list comes from one MediaStore query
 * grouped by parent directory; below R it comes from a file-system scan. addSong and removeSong
 * edit that same list in place for single files, and sortFolders re-sorts it by the stored
 * preference. onCreate starts the ads initialization first and then mutes ad audio, an order the
 * second step checks for.
 */
package com.zaldetor.musicplayer.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import c.e.b.a.c.b_2;
import c.e.b.a.e.a.bk;
import c.e.b.a.e.a.d0;
import c.e.b.a.e.a.gl2;
import c.e.b.a.e.a.na;
import c.e.b.a.e.a.nm2;
import c.e.b.a.e.a.om2;
import c.e.b.a.e.a.pm2;
import c.e.b.a.e.a.qm2;
import c.e.b.a.e.a.s;
import c.e.b.a.e.a.ta;
import c.e.b.a.e.a.zj2;
import app.events.AdsInitListener;
import app.model.Folder;
import app.model.Song;
import app.media.util.PreferenceUtils;
import app.media.util.FileUtils;
import app.media.util.MediaUtils;
import app.media.util.StorageAccess;
import app.ui.util.AppUtils;

import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MyApplication extends Application {

    /**
     * isLoaded is cleared in onPreExecute and set in onPostExecute; isLoading is set in
     * doInBackground on the worker thread and cleared in onPostExecute.
     */
    public static boolean isLoaded = false;
    public static boolean isLoading = false;
    /**
     * onPostExecute clears and refills this same instance rather than assigning a new list, so a
     * caller still holding the list from getFolders sees the new contents.
     */
    public static List<Folder> folders = new ArrayList<>();

    /**
     * Finds the folder whose path equals the song's parent directory and removes the song from it
     * by path. A null song is ignored, and nothing changes if no folder matches.
     */
    public static void removeSong(Song song) {
        if(song ==null) return;
        String path = song.path;
        String folderPath = new File(path).getParent();
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).path.equals(folderPath)) {
                List<Song> songs = folders.get(i).songs;
                // Only the first song with an equal path is removed, and the break ends the index
                // loop right after the removal.
                for (int j = 0; (j < songs.size()); j++) {
                    if (songs.get(j).path.equals(song.path)) {
                        songs.remove(j);
                        break;
                    }
                }
                // A folder left with no songs is dropped: a folder holding one song disappears
                // when that song is removed. The outer break stops after the first folder whose
                // path matches.
                if (songs.size() == 0) {
                    folders.remove(i);
                }
                break;
            }
        }
    }
    /**
     * Adds one file to its folder, or builds a whole folder for its directory if none is listed
     * yet. A missing file, null context or a path with no parent returns without changes.
     */
    public static void addSong(Context context, String songPath) {
        File file = new File(songPath);
        if (!file.exists()) return;
        if (context == null) return;

        Song song = null;
        boolean isExits = false;

        String folderPath = file.getParent();
        if (folderPath == null) return;

        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).path.equals(folderPath)) {

                // them bai hat
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (songPath == null) return;

                    Cursor cursor;
                    String[] projection = new String[]{MediaStore.Audio.Media._ID, android.provider.MediaStore.Audio.Media.ALBUM,
                            android.provider.MediaStore.Audio.Media.ARTIST, android.provider.MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                            android.provider.MediaStore.Audio.Media.DURATION, android.provider.MediaStore.Audio.Media.DATE_ADDED};

                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    } else {
                        uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    // Selects the row whose DATA column equals songPath exactly, and only the
                    // first matching row is read.
                    cursor = context.getContentResolver().query(uri, projection, MediaStore.Audio.Media.DATA + "=?", new String[]{songPath}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID));
                        String title, al, ar;
                        al = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM));
                        ar = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
                        String path = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));

                        long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        long artistID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                        long duration = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
                        // A duration under one second is re-read from the file itself: a cursor
                        // value of 0 becomes 215000 if the retriever reports "215000". If reading
                        // or parsing fails, including a null result that makes parseLong throw,
                        // the cursor value is kept.
                        if (duration < 1000) {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(path);
                                duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            } catch (RuntimeException exception) {
                                exception.printStackTrace();
                            }
                            try {
                                mmr.release();
                            } catch (IOException ignored) {
                            }
                        }
                        long dateAdded = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATE_ADDED));
                        File file1 = new File(path);
                        // The title comes from the file name without its extension, not from
                        // MediaStore, and empty title, artist or album values get placeholder
                        // text.
                        title = MediaUtils.stripExtension(file1.getName());
                        // A Song is built only when the path is non-empty and the file exists, and
                        // then only if duration is above zero and the file is not empty; otherwise
                        // song stays null.
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {

                            // fix name
                            if (TextUtils.isEmpty(title)) {
                                title = "Song Unknown";
                            }
                            if (TextUtils.isEmpty(ar)) {
                                ar = "Unknown";
                            }
                            if (TextUtils.isEmpty(al)) {
                                al = "Unknown";
                            }
                            String albumPic = "";

                            String size = MediaUtils.formatFileSize(file1.length());
                            if (duration > 0 && file1.length() > 0)
                                song = new Song(id, title, al, ar, path, albumId, artistID, duration, dateAdded, size, albumPic, -1, false);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    if (cursor != null) cursor.close();

                } else {
                    // Below API R the song is read through MediaUtils.loadSong instead of the
                    // MediaStore query above.
                    song = MediaUtils.loadSong(context, songPath);
                }

                // The song is appended without checking whether its path is already in the folder,
                // and it is not moved to a sorted position.
                if(song!=null) {
                    folders.get(i).songs.add(song);
                }
                // isExits is set even when no Song could be built, so a matching folder never
                // falls through to the directory scan below.
                isExits = true;
                break;
            }
        }

        // With no folder for this parent directory, its direct files are scanned, skipping
        // subdirectories. Files ending in one of the listed audio extensions, in any letter case,
        // are loaded with MediaUtils.loadSong.
        if (!isExits) {
            //them  folder
            ArrayList<Song> songs = new ArrayList<>();
            if (!folderPath.equals("")) {
                File file1 = new File(folderPath);
                File[] files = file1.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f != null && !f.isDirectory() && (AppUtils.endsWithIgnoreCase(f.getName(), ".mp3") || AppUtils.endsWithIgnoreCase(f.getName(), ".m4a") || AppUtils.endsWithIgnoreCase(f.getName(), ".ogg") || AppUtils.endsWithIgnoreCase(f.getName(), ".wma") || AppUtils.endsWithIgnoreCase(f.getName(), ".aac") || AppUtils.endsWithIgnoreCase(f.getName(), ".wav") || AppUtils.endsWithIgnoreCase(f.getName(), ".pcm") || AppUtils.endsWithIgnoreCase(f.getName(), ".aiff") || AppUtils.endsWithIgnoreCase(f.getName(), ".flac"))) {
                            Song song1 = MediaUtils.loadSong(context, f.getAbsolutePath());
                            if (song1 != null) songs.add(song1);
                        }
                    }
                }

                // The new folder is flagged false and labelled "storage". It is appended at the
                // end even if no file loaded, and the list is not re-sorted here, so sortFolders
                // has to be called for preference order.
                Folder folderAdd = new Folder(file1.getName(), folderPath, songs, false, "storage");
                folders.add(folderAdd);
            } else {
                folders.add(null);
            }
        }

    }
    /**
     * Rebuilds the folder list. onPreExecute and onPostExecute run on the UI thread and publish
     * the result into folders, while doInBackground only builds and returns a fresh list. The
     * context is held by a strong reference for the task's lifetime.
     */
    public static class LoadSongsTask extends AsyncTask<Void, Void, List<Folder>> {

        @SuppressLint("StaticFieldLeak")
        public Context context;

        public LoadSongsTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            isLoaded = false;
        }

        @Override
        public List<Folder> doInBackground(Void... voids) {
            isLoading = true;

            // From API R, all audio rows come from one MediaStore query and are grouped into
            // folders by their parent directory's path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                List<Folder> folderList = new ArrayList<>();
                // With no context an empty list is returned, and onPostExecute then clears
                // folders.
                if (context == null) return folderList;

                // mFolders finds a folder by parent path, while folderNames records the order in
                // which folders were first seen, since HashMap keeps no order.
                HashMap<String, Folder> mFolders = new HashMap<>();
                ArrayList<String> folderNames = new ArrayList<>();

                Cursor cursor;
                String[] projection = new String[]{MediaStore.Audio.Media._ID, android.provider.MediaStore.Audio.Media.ALBUM,
                        android.provider.MediaStore.Audio.Media.ARTIST, android.provider.MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                        android.provider.MediaStore.Audio.Media.DURATION, android.provider.MediaStore.Audio.Media.DATE_ADDED, android.provider.MediaStore.Audio.Media.BUCKET_DISPLAY_NAME};

                try {
                    // One retriever is reused for every row and released once after the loop.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    } else {
                        uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    // Rows come newest first, so each folder is created at its newest song and its
                    // songs are in descending DATE_ADDED order. Collections.sort is stable, so
                    // folders the comparator treats as equal keep this newest-first order.
                    cursor = context.getContentResolver().query(uri, projection, null, null, android.provider.MediaStore.Audio.Media.DATE_ADDED + " DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            long id = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media._ID));
                            String title, al, ar;
                            al = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM));
                            ar = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
                            String path = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));

                            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            long artistID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                            long duration = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
                            if (duration < 1000) {
                                try {
                                    mmr.setDataSource(path);
                                    duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                } catch (RuntimeException exception) {
                                    exception.printStackTrace();
                                }
                            }
                            long dateAdded = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATE_ADDED));
                            File file = new File(path);
                            title = MediaUtils.stripExtension(file.getName());
                            // Rows with an empty path or a file that no longer exists are skipped.
                            // In a do-while, continue still evaluates moveToNext, so the loop goes
                            // on to the next row.
                            if (TextUtils.isEmpty(path)) {
                                continue;
                            }
                            File temp = new File(path);
                            if (!temp.exists()) {
                                continue;
                            }

                            // fix name
                            if (TextUtils.isEmpty(title)) {
                                title = "Song Unknown";
                            }
                            if (TextUtils.isEmpty(ar)) {
                                ar = "Unknown";
                            }
                            if (TextUtils.isEmpty(al)) {
                                al = "Unknown";
                            }
                            String albumPic = "";

                            String size = MediaUtils.formatFileSize(file.length());
                            // Rows whose duration is still zero or less after the retriever
                            // fallback, or whose file is empty, are left out of every folder.
                            if (duration > 0 && file.length() > 0) {
                                // Keyed by the directory's path, so same-named directories stay apart.
                                String folder = file.getParent();
                                String folderName = file.getParentFile().getName();

                                File fileCheck = file.getParentFile();
                                boolean isSDcardFile = false;
                                // The flag is true only when StorageAccess reports the parent on
                                // external storage and it exists as a directory. Every folder in
                                // this branch gets the "SD Card" label, so only the flag tells
                                // them apart.
                                if (StorageAccess.isOnExternalStorage(fileCheck, context) && fileCheck.exists() && fileCheck.isDirectory()) {
                                    isSDcardFile = true;
                                }

                                Song song = new Song(id, title, al, ar, path, albumId, artistID, duration, dateAdded, size, albumPic, -1, false);
                                Folder folder1 = mFolders.get(folder);
                                if (folder1 == null) {

                                    ArrayList<Song> songs = new ArrayList<>();
                                    songs.add(song);
                                    mFolders.put(folder, new Folder(folderName, file.getParent(), songs, isSDcardFile, "SD Card"));
                                    folderNames.add(folder);
                                } else {
                                    folder1.songs.add(song);
                                }
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                    mmr.release();

                    // Folders are copied into folderList only after the loop, so an exception
                    // during the query or the loop returns an empty list, which onPostExecute then
                    // publishes.
                    for (int i = 0; i < folderNames.size(); i++) {
                        folderList.add(mFolders.get(folderNames.get(i)));
                    }
                    mFolders.clear();

                    // Folder.sortOrder is a static field set just before sorting, so the sort
                    // follows the current preference; the branch below R and sortFolders pair the
                    // two calls the same way.
                    Folder.sortOrder = PreferenceUtils.getFolderSortType(context);
                    Collections.sort(folderList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return folderList;
            } else {
                // Below API R, the primary external storage root is scanned first, and further
                // storage volumes are scanned afterwards.
                File root = new File(Environment.getExternalStorageDirectory().toString());
                List<Folder> folders = new ArrayList<>();
                MediaUtils.scanStorageFolder(context, root, folders);
                List<Folder> sdCardFolder = new ArrayList<>();
                if (context != null) { // scan the other storage volumes
                    List<String> storagePaths = new ArrayList<>();
                    List<String> storagePathsTemp = FileUtils.getStoragePaths(context);
                    // Extra volumes are scanned only when getStoragePaths returns more than one
                    // path, and entry 0 is skipped. If two paths are returned, only the second is
                    // scanned, with its directory name passed to scanFolder.
                    if (storagePathsTemp.size() > 1) storagePaths.addAll(storagePathsTemp);
                    if (storagePaths.size() > 1) {
                        for (int i = 0; i < storagePaths.size(); i++) {
                            if (i == 0) continue;
                            String storagePath_ = storagePaths.get(i);
                            if (!storagePath_.isEmpty()) {
                                File sdcard = new File(storagePath_);
                                if (sdcard.exists()) {
                                    MediaUtils.scanFolder(context, sdcard, sdCardFolder, sdcard.getName());
                                }
                            }
                        }
                    }
                }
                // Folders from the extra volumes are appended after the root folders, and then one
                // sort covers both.
                if (sdCardFolder.size() > 0) {
                    folders.addAll(sdCardFolder);
                }
                Folder.sortOrder = PreferenceUtils.getFolderSortType(context);
                Collections.sort(folders);
                return folders;
            }
        }

        /**
         * Runs on the UI thread, where folders is refilled from the result. A null or empty result
         * still clears folders, and message 13 goes to MainActivity only if its handler exists.
         */
        @Override
        public void onPostExecute(List<Folder> folderList) {
            isLoading = false;
            isLoaded = true;
            if (folders == null) folders = new ArrayList<>();
            folders.clear();
            if (folderList != null && folderList.size() > 0) {
                folders.addAll(folderList);
            }

            if (MainActivity.uiHandler != null) MainActivity.uiHandler.sendEmptyMessage(13);
        }
    }


    /**
     * Recreates the list if folders was set to null, so callers never receive null.
     */
    public static List<Folder> getFolders(){
        if(folders==null) folders = new ArrayList<>();
        return folders;
    }
    /**
     * Does nothing on an empty list; otherwise it stores the sort preference in Folder.sortOrder
     * and sorts folders in place.
     */
    public static void sortFolders(Context context){
        if(folders!=null && folders.size()>0){
            Folder.sortOrder = PreferenceUtils.getFolderSortType(context);
            Collections.sort(folders);
        }
    }
    @Override
    public void attachBaseContext(Context context){
        super.attachBaseContext(context);
    }


    /**
     * The ads block runs before the mute block, because the mute block requires manager.c_4 to be
     * non-null.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // initialize Mobile Ads with the app's completion listener
        AdsInitListener listener = AdsInitListener.INSTANCE;
        om2 manager = om2.e();
        // All three branches run while holding manager.b, so two concurrent callers cannot both
        // enter the starting branch.
        synchronized (manager.b) {
            // If manager.d is already set, the listener is only queued in manager.a. If manager.e
            // is set instead, it is called at once with the result of manager.a(). Otherwise the
            // starting branch runs.
            if (manager.d) {
                om2.e().a.add(listener);
            } else if (manager.e) {
                listener.onInitializationComplete(manager.a());
            } else {
                // manager.d is set before any starting call, so a later call during startup only
                // queues its listener. It stays set even when a RemoteException is caught below.
                manager.d = true;
                om2.e().a.add(listener);
                try {
                    // na.b is created once and reused on later calls.
                    if (na.b == null) {
                        na.b = new na();
                    }
                    na.b.a(this, null);
                    manager.d(this);
                    manager.c_4.B1(manager.new a_2(null));
                    manager.c_4.W3(new ta());
                    manager.c_4.N();
                    gl2 service = manager.c_4;
                    nm2 initCallback = new nm2(manager, this);
                    service.w7(null, new b_2<>(initCallback));
                    Objects.requireNonNull(manager.g);
                    Objects.requireNonNull(manager.g);
                    d0.a(this);
                    s<Boolean> flag = d0.M2;
                    // The session message is logged, and the qm2 task holding the listener is
                    // posted, only when the flag read through zj2.j.f is false and manager.b()
                    // does not end in "0".
                    if (!zj2.j.f.a(flag).booleanValue() && !manager.b().endsWith("0")) {
                        c.e.b.a.a.w.a_2.t2("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        manager.h = new pm2(manager);
                        bk.b.post(new qm2(manager, listener));
                    }
                } catch (RemoteException e) {
                    c.e.b.a.a.w.a_2.h2("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        // mute ads audio
        om2 muteManager = om2.e();
        synchronized (muteManager.b) {
            // The message passed with this check states that initialization has to come first.
            // L3(true) is called next, and a RemoteException from it is only logged.
            c.e.b.a.a.w.a_2.l(muteManager.c_4 != null,
                    "MobileAds.initialize() must be called prior to setting app muted state.");
            try {
                muteManager.c_4.L3(true);
            } catch (RemoteException e) {
                c.e.b.a.a.w.a_2.c2("Unable to set app mute state.", e);
            }
        }
    }
}
