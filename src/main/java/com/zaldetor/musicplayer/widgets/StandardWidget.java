package com.zaldetor.musicplayer.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.media.util.MediaUtils;
import app.model.Song;
import app.playback.PlaybackReceiver;
import app.ui.util2.AppUtils;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

/**
 * The standard home-screen widget: the current song's art, title and artist, with previous,
 * play/pause and next. Tapping the art or the text opens the now-playing screen. SongService
 * pushes new views through buildViews whenever the song or the playing state changes.
 */
public class StandardWidget extends AppWidgetProvider {
    public static final String ACTION_WIDGET = "ACTION_WIDGET_STANDARD";
    /**
     * The widgets' art is scaled down to this size at most, to stay far below the binder limit.
     */
    public static final int MAX_ART_SIZE = 300;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    public static RemoteViews buildViews(Context context) {
        return buildViews(context, R.layout.widget_standard, ACTION_WIDGET, 2000);
    }

    /**
     * Fills one of the widget layouts. Each widget uses its own block of request codes, from
     * requestCode up, so the PendingIntents of the two widgets never replace each other.
     */
    public static RemoteViews buildViews(Context context, int layoutId, String openAction, int requestCode) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        Song song = AppUtils.loadCurrentSong(context);
        if (song != null) {
            views.setTextViewText(R.id.widget_title, TextUtils.isEmpty(song.title) ? "Song Unknown" : song.title);
            views.setTextViewText(R.id.widget_artist, TextUtils.isEmpty(song.artist) ? "Unknown" : song.artist);
            // The album id sits in the duration field; 0 means the art is read from the file.
            Bitmap art = song.duration == 0 ? MediaUtils.extractEmbeddedArt(song.path) : MediaUtils.getAlbumArt(context, song.duration);
            if (art != null) {
                views.setImageViewBitmap(R.id.widget_art, scaleArt(art));
            } else {
                views.setImageViewResource(R.id.widget_art, R.drawable.ic_songs_default);
            }
        } else {
            views.setTextViewText(R.id.widget_title, context.getString(R.string.app_name));
            views.setTextViewText(R.id.widget_artist, "");
            views.setImageViewResource(R.id.widget_art, R.drawable.ic_songs_default);
        }
        views.setImageViewResource(R.id.widget_play, SongService.isPlaying ? R.drawable.ic_pause_notification : R.drawable.ic_play_notification);

        Intent openIntent = new Intent(context, MainActivity.class).setAction(openAction);
        PendingIntent open = PendingIntent.getActivity(context, requestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_art, open);
        views.setOnClickPendingIntent(R.id.widget_title, open);
        views.setOnClickPendingIntent(R.id.widget_artist, open);
        views.setOnClickPendingIntent(R.id.widget_previous, playbackIntent(context, requestCode + 1, "ACTION_PREVIOUS_SONG"));
        views.setOnClickPendingIntent(R.id.widget_play, playbackIntent(context, requestCode + 2, "ACTION_TOGGLE_PLAY_PAUSE"));
        views.setOnClickPendingIntent(R.id.widget_next, playbackIntent(context, requestCode + 3, "ACTION_NEXT_SONG"));
        return views;
    }

    /**
     * A broadcast to PlaybackReceiver, which hands the action on to SongService.
     */
    public static PendingIntent playbackIntent(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, PlaybackReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Bitmap scaleArt(Bitmap art) {
        int largest = Math.max(art.getWidth(), art.getHeight());
        if (largest <= MAX_ART_SIZE) {
            return art;
        }
        float scale = (float) MAX_ART_SIZE / largest;
        return Bitmap.createScaledBitmap(art, Math.max(1, Math.round(art.getWidth() * scale)), Math.max(1, Math.round(art.getHeight() * scale)), true);
    }
}
