/*
 * Holds four folder paths under the shared public Music directory, each inside Mp3Player and
 * ending in a slash so a file name can be appended directly.
 */
package app.storage;

import android.os.Environment;

/**
 * Đây là class dùng để chứa các link lưu trữ mp3 cần thiết
 */
public class StoragePaths {
    /**
     * Computed once, when the class first loads.
     */
    public static final String ringtonePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+"/Mp3Player/Ringtone/";
    public static final String musicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+"/Mp3Player/Music/";
    public static final String alarmPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+"/Mp3Player/Alarm/";
    public static final String notificationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+"/Mp3Player/Notification/";
}
