package app.ui.util2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.zaldetor.musicplayer.service.SongService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.AdLoader;
import app.model.Song;
import app.state.AppState;
import app.types.SongListTypeToken;
import app.types.SongTypeToken;

/**
 * Playback state kept in the "SHARE_PREFERENCES" file: the current song, the playing list (both as
 * Gson JSON), the index of the current song in that list, shuffle and repeat. Also the requests
 * that start SongService with the action it handles, and a few small helpers of the same group.
 */
public class AppUtils {

    public static final String PREFS_NAME = "SHARE_PREFERENCES";
    public static final String KEY_CURRENT_SONG = "SHARE_CURRENT_SONG";
    public static final String KEY_PLAYING_LIST = "SHARE_PLAYING_LIST";
    public static final String KEY_PLAYING_INDEX = "SHARE_PLAYING_INDEX";
    public static final String KEY_SHUFFLE = "SHARE_SHUFFLE";
    // Written by SongService on ACTION_REPEAT: 0 off, 1 repeat one, 2 repeat all.
    public static final String KEY_REPEAT = "SHARE_REPEAT";

    /**
     * The saved current song, or null when none was saved or it cannot be read.
     */
    public static Song loadCurrentSong(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CURRENT_SONG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new SongTypeToken().getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveCurrentSong(Context context, Song song) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CURRENT_SONG, new Gson().toJson(song)).apply();
    }

    /**
     * The saved playing list; never null (an empty list when nothing was saved).
     */
    public static List<Song> loadPlayingList(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_PLAYING_LIST, null);
        List<Song> songs = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                songs = new Gson().fromJson(json, new SongListTypeToken().getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return songs != null ? songs : new ArrayList<Song>();
    }

    public static void saveSongList(Context context, List<Song> songs) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_PLAYING_LIST, new Gson().toJson(songs)).apply();
    }

    /**
     * Index of the current song in the playing list.
     */
    public static int getPlayingIndex(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_PLAYING_INDEX, 0);
    }

    public static void setPlayingIndex(Context context, int index) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_PLAYING_INDEX, index).apply();
    }

    public static boolean isShuffleEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_SHUFFLE, false);
    }

    public static void setShuffleEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHUFFLE, enabled).apply();
    }

    public static int getRepeatMode(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_REPEAT, 0);
    }

    public static void requestTogglePlayPause(Context context) {
        requestService(context, "ACTION_TOGGLE_PLAY_PAUSE");
    }

    public static void requestNextSong(Context context) {
        requestService(context, "ACTION_NEXT_SONG");
    }

    public static void requestPreviousSong(Context context) {
        requestService(context, "ACTION_PREVIOUS_SONG");
    }

    /**
     * Starts the saved current song.
     */
    public static void requestNowPlaying(Context context) {
        requestService(context, "ACTION_NOW_PLAY");
    }

    private static void requestService(Context context, String action) {
        context.startService(new Intent(context, SongService.class).setAction(action));
    }

    /**
     * Content Uri of the media item with this id; kind MEDIA_TYPE_AUDIO (2) is an audio item, any
     * other kind the item in the generic files table.
     */
    public static Uri buildMediaUri(long id, int kind) {
        Uri base = kind == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        return Uri.withAppendedPath(base, String.valueOf(id));
    }

    /**
     * A content Uri that other apps can open for this file (the app's FileProvider).
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * The file that holds the picture of the chosen theme; it exists only once a theme was applied.
     */
    public static File getThemePhotoFile(Context context) {
        return new File(context.getFilesDir(), "theme_photo.jpg");
    }

    /**
     * The file path ("_data") behind a content Uri, or "" when the provider has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(0);
                if (data != null) {
                    path = data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the full-screen ad that MainActivity keeps loaded, at most once per the given number of
     * seconds; called after the user opens a screen.
     */
    public static void showInterstitialIfDue(int seconds) {
        AdLoader adLoader = AppState.adLoader;
        if (adLoader == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - adLoader.startTime >= seconds * 1000L && adLoader.loader.isLoaded()) {
            adLoader.startTime = now;
            adLoader.loader.show();
        }
    }
}
