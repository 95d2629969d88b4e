package app.media.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import app.ui.util2.AppUtils;

/**
 * Settings kept in the "SHARE_PREFERENCES" file, plus the time and progress formatting the
 * playback screens use. The playing index is the one AppUtils keeps.
 */
public class PreferenceUtils {

    public static final String PREFS_NAME = "SHARE_PREFERENCES";
    public static final String KEY_LANGUAGE = "SHARE_LANGUAGE";
    public static final String KEY_EXIT_APP = "SHARE_EXIT_APP";
    public static final String KEY_PLAYING = "SHARE_PLAYING";
    public static final String KEY_SORT_MODE = "SHARE_SORT_MODE";
    public static final String KEY_SORT_DIRECTION = "SHARE_SORT_DIRECTION";
    public static final String KEY_FOLDER_SORT = "SHARE_SORT_FOLDER";
    public static final String KEY_PLAYLISTS = "SHARE_PLAYLISTS";
    public static final String KEY_THEME_INDEX = "SHARE_THEME_INDEX";
    public static final String KEY_HEADSET = "PREF_HEADSET";
    public static final String KEY_SWITCH_EQUALIZER = "PREF_SWITCH_EQUALIZER";
    public static final String KEY_NUM_OF_HISTORY = "PREF_NUM_OF_HISTORY";
    public static final String KEY_TIMER = "PREF_TIMER";
    public static final String KEY_OLD_TIMER = "PREF_OLD_TIMER";
    public static final String KEY_EQUALIZER_PRESET = "SONG_PREFERENCES_EQUALIZER_PRESET";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The chosen language code, or null when the device language is used.
     */
    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, null);
    }

    public static void setExitApp(Context context, boolean exit) {
        prefs(context).edit().putBoolean(KEY_EXIT_APP, exit).apply();
    }

    public static int getPlayingIndex(Context context) {
        return AppUtils.getPlayingIndex(context);
    }

    public static void setPlayingIndex(Context context, int index) {
        AppUtils.setPlayingIndex(context, index);
    }

    public static void setPlayingState(Context context, boolean playing) {
        prefs(context).edit().putBoolean(KEY_PLAYING, playing).apply();
    }

    /**
     * Song sort: 1 title, 2 artist, 3 date added.
     */
    public static int getSortMode(Context context) {
        return prefs(context).getInt(KEY_SORT_MODE, 1);
    }

    public static void setSortMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_SORT_MODE, mode).apply();
    }

    /**
     * Song sort direction: 1 ascending, 2 descending.
     */
    public static int getSortDirection(Context context) {
        return prefs(context).getInt(KEY_SORT_DIRECTION, 1);
    }

    public static void setSortDirection(Context context, int direction) {
        prefs(context).edit().putInt(KEY_SORT_DIRECTION, direction).apply();
    }

    /**
     * Folder sort: 1 title A-Z, 2 title Z-A.
     */
    public static int getFolderSortType(Context context) {
        return prefs(context).getInt(KEY_FOLDER_SORT, 1);
    }

    public static void saveFolderSortType(Context context, int type) {
        prefs(context).edit().putInt(KEY_FOLDER_SORT, type).apply();
    }

    /**
     * The playlists as a JSON list of Category, or null when none was saved.
     */
    public static String getPlaylistsJson(Context context) {
        return prefs(context).getString(KEY_PLAYLISTS, null);
    }

    public static void savePlaylistsJson(Context context, String json) {
        prefs(context).edit().putString(KEY_PLAYLISTS, json).apply();
    }

    /**
     * The built-in theme chosen (0 to 8), or -1 for the user's own picture or none yet.
     */
    public static int getThemeIndex(Context context) {
        return prefs(context).getInt(KEY_THEME_INDEX, -1);
    }

    public static void setThemeIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_THEME_INDEX, index).apply();
    }

    /**
     * Whether playback pauses when the headset is unplugged.
     */
    public static boolean isHeadsetEnabled(Context context) {
        return prefs(context).getBoolean(KEY_HEADSET, true);
    }

    public static boolean isEqualizerEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SWITCH_EQUALIZER, false);
    }

    public static void saveEqualizerPreset(Context context, int preset) {
        prefs(context).edit().putInt(KEY_EQUALIZER_PRESET, preset).apply();
    }

    /**
     * How many recently played songs are kept (10 to 100).
     */
    public static int getHistoryLimit(Context context) {
        return prefs(context).getInt(KEY_NUM_OF_HISTORY, 50);
    }

    public static boolean isSleepTimerEnabled(Context context) {
        return prefs(context).getBoolean(KEY_TIMER, false);
    }

    public static void setSleepTimerEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_TIMER, enabled).apply();
    }

    /**
     * The time (epoch ms) the sleep timer ends.
     */
    public static void setSleepTimerEndTime(Context context, long endTime) {
        prefs(context).edit().putLong(KEY_OLD_TIMER, endTime).apply();
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on; a negative time shows as "0:00".
     */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * current as a percentage (0 to 100) of total; 0 when total is 0.
     */
    public static int getProgressPercentage(long current, long total) {
        if (total <= 0) {
            return 0;
        }
        return (int) (current * 100 / total);
    }
}
