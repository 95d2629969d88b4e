/*
 * Builds the media-style playback notification for a song. As side effects, it writes the song's
 * title, artist and art, and a playing or paused state, into the given media session. Every
 * PendingIntent gets its own request code from the static requestCode counter. buildNotification
 * loads that counter from shared preferences, each PendingIntent takes the current value and adds
 * one, and the final value is saved so codes keep rising across calls. The action intents target
 * SongService with action strings for previous, toggle, next and stop.
 */
package app.playback.control;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import app.media.util.MediaUtils;
import app.model.Song;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.ArrayList;

public class NotificationHelper {
    // Request code for pending intents; persisted in preferences between notifications
    public static int requestCode = 10;

    /**
     * Expects a non-null song; an empty title or artist is replaced by a fixed placeholder string.
     */
    public static Notification buildNotification(Context context, MediaSessionCompat mediaSession, boolean isPlaying, Song song) {
        int state = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        // The stored value replaces the field's initial 10, and 1 is used when nothing is saved
        // yet. Starting from 1, the content intent takes 1, previous 2, toggle 3, next 4, stop 5
        // and the cancel button 6, and 7 is saved for the next call.
        requestCode = context.getSharedPreferences("SHARE_PREFERENCES", 0).getInt("SHARE_REQ_NOTIFI", 1);
        String title = TextUtils.isEmpty(song.title) ? "Song Unknown" : song.title;
        final Bitmap[] bitmapArr = {null};
        // A zero duration means the art is read from the audio file's embedded picture; otherwise
        // getAlbumArt is given the duration value. Either path can yield null, which falls back to
        // the bundled default drawable.
        if (song.duration == 0) {
            bitmapArr[0] = MediaUtils.extractEmbeddedArt(song.path);
        } else {
            bitmapArr[0] = MediaUtils.getAlbumArt(context, song.duration);
        }
        if (bitmapArr[0] == null) {
            bitmapArr[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_songs_default);
        }
        String artist = TextUtils.isEmpty(song.artist) ? "Unknown" : song.artist;
        MediaMetadataCompat mediaMetadataCompat;
        if (bitmapArr[0] != null) {
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            // Session metadata gets the art at half size without filtering; for example, 600x400
            // becomes 300x200. The full-size bitmap is still used for the large icon.
            metadataBuilder.putBitmap("android.media.metadata.ALBUM_ART", Bitmap.createScaledBitmap(bitmapArr[0], (int) (((double) bitmapArr[0].getWidth()) * 0.5d), (int) (((double) bitmapArr[0].getHeight()) * 0.5d), false));
            metadataBuilder.putString("android.media.metadata.TITLE", title);
            metadataBuilder.putString("android.media.metadata.ARTIST", artist);
            mediaMetadataCompat = metadataBuilder.build();
            mediaSession.setMetadata(mediaMetadataCompat);
        } else {
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            metadataBuilder.putString("android.media.metadata.TITLE", title);
            metadataBuilder.putString("android.media.metadata.ARTIST", artist);
            mediaMetadataCompat = metadataBuilder.build();
            mediaSession.setMetadata(mediaMetadataCompat);
        }
        ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Position -1 marks the position as unknown, and the playback speed is 1.0 at the current
        // elapsed realtime.
        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder().setState(state, -1, 1.0f, elapsedRealtime).setActions(566).build();
        mediaSession.setPlaybackState(playbackStateCompat);
        Intent intent = new Intent(context, MainActivity.class);
        int activityRequestCode = requestCode;
        requestCode = activityRequestCode + 1;
        PendingIntent activity = PendingIntent.getActivity(context, activityRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // API 26 and later require a channel id; older versions build with a null channel.
        NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= 26 ? new NotificationCompat.Builder(context, "Music_Player_V3") : new NotificationCompat.Builder(context, (String) null);
        builder.setContentTitle(title);
        builder.setContentText(artist);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setContentIntent(activity);
        builder.addAction(R.drawable.ic_previous_notification, "", createActionIntent(context, "ACTION_PREVIOUS_SONG"));
        Bitmap bitmap = bitmapArr[0];
        if (bitmap != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt < 27) {
                // Older versions do not downscale the large icon themselves
                Resources resources = context.getResources();
                int dimensionPixelSize = resources.getDimensionPixelSize(com.karumi.dexter.R.dimen.compat_notification_large_icon_max_width);
                int dimensionPixelSize2 = resources.getDimensionPixelSize(com.karumi.dexter.R.dimen.compat_notification_large_icon_max_height);
                if (bitmap.getWidth() > dimensionPixelSize || bitmap.getHeight() > dimensionPixelSize2) {
                    // Scales by the smaller of the width and height ratios so the aspect ratio is
                    // kept, and Math.max(1, ...) avoids division by zero. With limits of 64 by 64,
                    // a 256x128 bitmap gives min(0.25, 0.5) = 0.25 and becomes 64x32.
                    double min = Math.min(((double) dimensionPixelSize) / ((double) Math.max(1, bitmap.getWidth())), ((double) dimensionPixelSize2) / ((double) Math.max(1, bitmap.getHeight())));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(((double) bitmap.getWidth()) * min), (int) Math.ceil(min * ((double) bitmap.getHeight())), true);
                }
            }
        }
        builder.setLargeIcon(bitmap);
        builder.addAction(isPlaying ? R.drawable.ic_pause_notification : R.drawable.ic_play_notification, "", createActionIntent(context, "ACTION_TOGGLE_PLAY_PAUSE"));
        builder.addAction(R.drawable.ic_next_notification, "", createActionIntent(context, "ACTION_NEXT_SONG"));
        builder.setShowWhen(false);
        builder.addAction(R.drawable.ic_cancel_notifi, "", createActionIntent(context, "ACTION_STOP_NOTIFICATION"));
        builder.setShowWhen(false);
        MediaStyle style = new MediaStyle();
        style.setMediaSession(mediaSession.getSessionToken());
        // Indexes follow addAction order (previous 0, toggle 1, next 2, stop 3), so the compact
        // view shows toggle and next. Reordering the addAction calls changes which buttons appear.
        style.setShowActionsInCompactView(1, 2);
        style.setCancelButtonIntent(createActionIntent(context, "ACTION_STOP_NOTIFICATION"));
        builder.setStyle(style);
        builder.setSmallIcon(R.drawable.ic_songs_notifi);
        builder.setOnlyAlertOnce(true);
        // Saved only after every intent is created, so the next notification starts past all codes
        // used here.
        int lastRequestCode = requestCode;
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCES", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("SHARE_REQ_NOTIFI", lastRequestCode);
        edit.apply();
        return builder.build();
    }

    /**
     * Uses the current requestCode and advances it by one, so even two intents with the same
     * action get different codes. FLAG_UPDATE_CURRENT updates any existing PendingIntent that
     * matches.
     */
    public static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, SongService.class);
        intent.setAction(action);
        int serviceRequestCode = requestCode;
        requestCode = serviceRequestCode + 1;
        return PendingIntent.getService(context, serviceRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
