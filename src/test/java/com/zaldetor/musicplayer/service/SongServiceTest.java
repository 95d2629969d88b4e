/*
 * Starts SongService with action intents and checks its playback with Robolectric. Before each
 * test, three WAV songs are registered and read back through MediaUtils.getAllSongs. Playback is
 * checked through ShadowMediaPlayer, the stored playing index and current song, the foreground
 * notification, the media session and the home-screen widgets. A test first saves the queue,
 * current song and index with tapSong, then calls send. send creates the service on its first
 * action and delivers each later action to that same instance. Player, effects, play state, seek
 * position and button counters live in statics, so they are cleared before and after each test.
 */
package com.zaldetor.musicplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.receiver.MediaButtonIntentReceiver;
import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.widgets.BigWidget;
import com.zaldetor.musicplayer.widgets.StandardWidget;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.host.MediaLibrary;
import app.host.WavWriter;
import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Song;
import app.ui.util2.AppUtils;

/**
 * SongService driven with the intents the app sends, after the queue and index were saved the way a
 * tap on a song in a list saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class SongServiceTest {

    /**
     * Gives each test a fresh music folder for its three songs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private List<Song> songs;
    /**
     * Stays null until the first send, and tearDown destroys it only if it was created.
     */
    private ServiceController<SongService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before the songs are registered, so a service left by an earlier test cannot
        // affect setup.
        resetServiceStatics();
        File folder = tmp.newFolder("music");
        WavWriter.write(new File(folder, "a.wav"), 3000, "Alpha", "Artist A", "Album A", "Rock");
        WavWriter.write(new File(folder, "b.wav"), 3000, "Beta", "Artist B", "Album B", "Jazz");
        WavWriter.write(new File(folder, "c.wav"), 3000, "Gamma", "Artist C", "Album C", "Pop");
        MediaLibrary.register(folder);
        // Tests address songs by their position in this list. The wrap-around checks and the
        // shuffle arithmetic rely on there being exactly three.
        songs = MediaUtils.getAllSongs(app);
        assertEquals(3, songs.size());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroying the service lets it release its player and session before the statics are
            // cleared.
            controller.destroy();
        }
        resetServiceStatics();
    }

    /**
     * Also clears MainActivity.uiHandler and the media-button receiver's click counters. These are
     * statics too and would otherwise carry over from one test to the next.
     */
    private static void resetServiceStatics() {
        SongService.mediaPlayer = null;
        SongService.isPlaying = false;
        SongService.equalizer = null;
        SongService.bassBoost = null;
        SongService.reverb = null;
        SongService.seekPosition = 0;
        MainActivity.uiHandler = null;
        MediaButtonIntentReceiver.clickCount = 0;
        MediaButtonIntentReceiver.clickState = 0;
    }

    /** What SongAdapter's row click saves before it asks for ACTION_NOW_PLAY. */
    private void tapSong(int index) {
        // The current song, the full list and the index must agree, because assertPlaying compares
        // the stored index, the stored song's path and the player's source.
        AppUtils.saveCurrentSong(app, songs.get(index));
        AppUtils.saveSongList(app, songs);
        PreferenceUtils.setPlayingIndex(app, index);
    }

    private static Intent action(String action) {
        // An explicit intent naming SongService, with the action as the only thing that varies.
        return new Intent(RuntimeEnvironment.getApplication(), SongService.class).setAction(action);
    }

    private SongService send(String action) {
        if (controller == null) {
            // The first action builds the service with that intent, creates it and calls
            // onStartCommand with startId 1. Later actions go to the same instance with startId 2.
            // Idling afterwards lets work the service posted run before the caller asserts.
            controller = Robolectric.buildService(SongService.class, action(action)).create().startCommand(0, 1);
        } else {
            controller.withIntent(action(action)).startCommand(0, 2);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private DataSource sourceOf(int index) {
        // The expected source is the content URI for the song's id, not its file path, because
        // that is what the player is compared against.
        return DataSource.toDataSource(app, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs.get(index).id));
    }

    private ShadowMediaPlayer player() {
        // Fails plainly if the service never created a player, before shadowOf would be given
        // null.
        assertNotNull(SongService.mediaPlayer);
        return shadowOf(SongService.mediaPlayer);
    }

    /**
     * Checks playback of one song several ways at once: stored index, stored song path, player
     * source, STARTED state and the static isPlaying flag.
     */
    private void assertPlaying(int index) {
        assertEquals(index, AppUtils.getPlayingIndex(app));
        assertEquals(songs.get(index).path, AppUtils.loadCurrentSong(app).path);
        assertEquals(sourceOf(index), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertTrue(SongService.isPlaying);
    }

    /** Plays the current song to its end, as MediaPlayer does, which calls onCompletion. */
    private void playToEnd() {
        // 100 ms past the 3000 ms length the songs were written with, so one completion fires. The
        // next song's end is still 2900 ms away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    private static String actionOf(PendingIntent pendingIntent) {
        // The action of the intent wrapped in the PendingIntent, as Robolectric saved it.
        return shadowOf(pendingIntent).getSavedIntent().getAction();
    }

    /**
     * Host: a launcher shows every widget of a provider that SongService updates by ComponentName
     * (Robolectric answers only updates by widget id).
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the id-based update with every id of that provider, so getViewFor(id)
            // shows what the service drew.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = ShadowWidgetHost.class)
    public void tapOnSongPlaysItWithNotificationSessionAndWidgets() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Both widgets exist before the service starts, so its first update reaches them.
        int standardId = shadowOf(widgets).createWidget(StandardWidget.class, R.layout.widget_standard);
        int bigId = shadowOf(widgets).createWidget(BigWidget.class, R.layout.widget_big);
        tapSong(1);

        SongService service = send("ACTION_NOW_PLAY");

        assertPlaying(1);
        // Looked up by id 1994, the same id a later test checks as the foreground notification id.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1994);
        assertNotNull(notification);
        assertEquals("Music_Player_V3", notification.getChannelId());
        assertEquals(4, notification.actions.length);
        // Order matters. Index 1 is the play/pause action checked next, and the following test
        // sends index 3 to cancel.
        String[] expected = {"ACTION_PREVIOUS_SONG", "ACTION_TOGGLE_PLAY_PAUSE", "ACTION_NEXT_SONG", "ACTION_STOP_NOTIFICATION"};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(shadowOf(notification.actions[i].actionIntent).isService());
            assertEquals(expected[i], actionOf(notification.actions[i].actionIntent));
        }
        // While playing, the play/pause action shows the pause icon. The next test sees the play
        // icon after pausing.
        assertEquals(R.drawable.ic_pause_notification, notification.actions[1].getIcon().getResId());
        assertEquals(songs.get(1).title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification carries the session's framework token, which ties it to the session
        // whose state is checked next.
        assertEquals(service.mediaSession.getSessionToken().getToken(), notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, service.mediaSession.getController().getPlaybackState().getState());
        for (int id : new int[]{standardId, bigId}) {
            View widget = shadowOf(widgets).getViewFor(id);
            assertEquals(songs.get(1).title, ((TextView) widget.findViewById(R.id.widget_title)).getText().toString());
            assertEquals(songs.get(1).artist, ((TextView) widget.findViewById(R.id.widget_artist)).getText().toString());
        }

        // The widget's next button reaches the service through PlaybackReceiver.
        shadowOf(app).clearStartedServices();
        shadowOf(widgets).getViewFor(standardId).findViewById(R.id.widget_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_NEXT_SONG", request.getAction());
        // Robolectric only records the started service, so the action is re-sent to the running
        // instance.
        send(request.getAction());
        assertPlaying(2);
        assertEquals(songs.get(2).title, ((TextView) shadowOf(widgets).getViewFor(bigId).findViewById(R.id.widget_title)).getText().toString());
    }

    @Test
    public void toggleNextPreviousSeekAndNotificationButtons() {
        tapSong(0);
        SongService service = send("ACTION_NOW_PLAY");

        // Toggling while playing pauses without moving to another song.
        send("ACTION_TOGGLE_PLAY_PAUSE");
        assertFalse(SongService.isPlaying);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.ic_play_notification, notification.actions[1].getIcon().getResId());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, service.mediaSession.getController().getPlaybackState().getState());

        // The notification's own play button resumes.
        send(actionOf(notification.actions[1].actionIntent));
        assertPlaying(0);

        send("ACTION_NEXT_SONG");
        assertPlaying(1);
        send("ACTION_PREVIOUS_SONG");
        assertPlaying(0);
        // Previous at the first song goes to the last one.
        send("ACTION_PREVIOUS_SONG");
        assertPlaying(2);
        // Next at the last song goes back to the first.
        send("ACTION_NEXT_SONG");
        assertPlaying(0);

        // The static seek position is what ACTION_UPDATE_TIME_TASK applies to the player, here
        // 1500 ms into the 3000 ms song.
        SongService.seekPosition = 1500;
        send("ACTION_UPDATE_TIME_TASK");
        assertEquals(1500, SongService.mediaPlayer.getCurrentPosition());

        // The notification's cancel button pauses and removes the notification.
        send(actionOf(shadowOf(service).getLastForegroundNotification().actions[3].actionIntent));
        // Paused rather than destroyed. isForegroundStopped shows the service left the foreground,
        // which removes the notification.
        assertFalse(SongService.isPlaying);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void repeatOffStopsAfterTheLastSong() {
        // Starting at index 1 means one song end advances to the last song, 2. The next end has
        // nowhere to go with repeat off.
        tapSong(1);
        send("ACTION_NOW_PLAY");
        playToEnd();
        assertPlaying(2);
        playToEnd();
        assertEquals(2, AppUtils.getPlayingIndex(app));
        assertFalse(SongService.isPlaying);
        // After stopping at the end, the player's position is back at 0 rather than at the song's
        // length.
        assertEquals(0, SongService.mediaPlayer.getCurrentPosition());
        assertFalse(player().isReallyPlaying());
    }

    @Test
    public void repeatCyclesOffOneAllAndAutoAdvanceFollowsIt() {
        tapSong(2);
        send("ACTION_NOW_PLAY");

        // Each ACTION_REPEAT moves the mode on: 0 → 1 → 2 → 0 (off, one, all), as the three checks
        // trace.
        send("ACTION_REPEAT");
        assertEquals(1, AppUtils.getRepeatMode(app));
        // Repeat one: the same song starts again, looping.
        send("ACTION_NOW_PLAY");
        // Repeat one is set on the player itself. At 3000 ms the same song restarts instead of
        // another being chosen.
        assertTrue(SongService.mediaPlayer.isLooping());
        playToEnd();
        assertPlaying(2);

        send("ACTION_REPEAT");
        assertEquals(2, AppUtils.getRepeatMode(app));
        // Switching to repeat all turns looping off on the playing song without restarting it.
        assertFalse(SongService.mediaPlayer.isLooping());
        // Repeat all: the last song is followed by the first.
        playToEnd();
        // With repeat all, the end of index 2 wraps to index 0.
        assertPlaying(0);

        send("ACTION_REPEAT");
        assertEquals(0, AppUtils.getRepeatMode(app));
    }

    @Test
    public void shufflePlaysEveryOtherSongOnceThenStopsWithRepeatOff() {
        tapSong(0);
        send("ACTION_NOW_PLAY");
        // Shuffle is turned on after song 0 has already started.
        send("ACTION_SHUFFLE");
        assertTrue(AppUtils.isShuffleEnabled(app));

        playToEnd();
        int first = AppUtils.getPlayingIndex(app);
        // Shuffle leaves out the song just played, so the first pick is 1 or 2. With three songs
        // the second must be the remaining one, 3 - first: 1 → 2, or 2 → 1.
        assertTrue(first == 1 || first == 2);
        assertPlaying(first);
        playToEnd();
        int second = AppUtils.getPlayingIndex(app);
        assertEquals(3 - first, second);
        assertPlaying(second);
        // The round is used up: playback stops.
        playToEnd();
        assertFalse(SongService.isPlaying);
        assertEquals(second, AppUtils.getPlayingIndex(app));

        send("ACTION_SHUFFLE");
        assertFalse(AppUtils.isShuffleEnabled(app));
    }

    @Test
    public void shuffleGoesOnAfterTheServiceWasRestarted() {
        // Shuffle was on when the service last ran; the widget's play button starts it again.
        tapSong(0);
        // Shuffle is stored before any service exists. The toggle action on a fresh service starts
        // the stored index 0.
        AppUtils.setShuffleEnabled(app, true);
        send("ACTION_TOGGLE_PLAY_PAUSE");
        assertPlaying(0);
        playToEnd();
        int next = AppUtils.getPlayingIndex(app);
        assertTrue(next == 1 || next == 2);
        assertPlaying(next);
    }

    @Test
    public void shuffleWithRepeatAllKeepsPlaying() {
        tapSong(0);
        send("ACTION_NOW_PLAY");
        send("ACTION_SHUFFLE");
        send("ACTION_REPEAT");
        // Two presses from off reach repeat all, 0 → 1 → 2.
        send("ACTION_REPEAT");
        assertEquals(2, AppUtils.getRepeatMode(app));
        // Four song ends, more than the three songs, so the loop runs past a full shuffle round.
        // Each end must start a different song and keep playing.
        for (int i = 0; i < 4; i++) {
            int before = AppUtils.getPlayingIndex(app);
            playToEnd();
            assertTrue(SongService.isPlaying);
            assertTrue(AppUtils.getPlayingIndex(app) != before);
        }
    }

    @Test
    public void audioFocusLossPausesAndRegainResumes() {
        tapSong(0);
        send("ACTION_NOW_PLAY");
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the last focus request, made when playback started.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        assertNotNull(listener);
        // Music asks for lasting focus, so other players stop rather than wait to resume.
        AudioFocusRequest request = shadowOf(audioManager).getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.getFocusGain());
        assertEquals(AudioAttributes.USAGE_MEDIA, request.getAudioAttributes().getUsage());

        // A transient loss pauses. The matching GAIN below resumes the same song, index 0.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(SongService.isPlaying);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(0);

        // A permanent loss stops playback.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(SongService.isPlaying);
    }

    @Test
    public void headsetUnplugPausesOnlyWhenTheSettingIsOn() {
        tapSong(0);
        send("ACTION_NOW_PLAY");
        // Cleared so getNextStartedService sees only what the broadcasts below start.
        shadowOf(app).clearStartedServices();

        // With PREF_HEADSET off, the noisy broadcast starts nothing.
        app.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("PREF_HEADSET", false).commit();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());

        app.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("PREF_HEADSET", true).commit();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_TOGGLE_PLAY_PAUSE", request.getAction());
        // The requested toggle is re-sent to the running service, which pauses.
        send(request.getAction());
        assertFalse(SongService.isPlaying);
    }

    /**
     * One press of the headset button as the system hands it to the app's media session (the
     * framework session's dispatch, which the system's session binder calls).
     */
    private static void pressHeadsetButton(SongService service) {
        pressMediaKey(service, KeyEvent.KEYCODE_HEADSETHOOK);
    }

    private static void pressMediaKey(SongService service, int keyCode) {
        // getMediaSession gives the framework MediaSession. Its dispatchMediaButton is not public,
        // so it is called by reflection with a system UI sender.
        MediaSession session = (MediaSession) service.mediaSession.getMediaSession();
        MediaSessionManager.RemoteUserInfo system = new MediaSessionManager.RemoteUserInfo("com.android.systemui", 1000, 1000);
        // Each press is a down and then an up event. Idling 50 ms after each lets the session
        // handle it.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton",
                    ReflectionHelpers.ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, system),
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void headsetButtonSingleClickTogglesDoubleClickGoesToNext() {
        tapSong(0);
        SongService service = send("ACTION_NOW_PLAY");

        // Two presses close together count as a double click. The one-second idle lets the pending
        // decision run, which moves on to song 1.
        pressHeadsetButton(service);
        pressHeadsetButton(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertPlaying(1);

        // A lone press followed by a second of idle toggles, so playback pauses on song 1.
        pressHeadsetButton(service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(SongService.isPlaying);
        assertEquals(1, AppUtils.getPlayingIndex(app));

        // The play key of a Bluetooth device or the lock screen then resumes.
        pressMediaKey(service, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertPlaying(1);
    }

    @Test
    public void headsetDoubleClickWithTheServiceStoppedStartsItOnTheNextSong() {
        tapSong(0);
        // With no service running, two ACTION_DOWN broadcasts go straight to the receiver 100 ms
        // apart. Another 600 ms of idle follows before reading what it started.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setClass(app, MediaButtonIntentReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(SongService.class.getName(), request.getComponent().getClassName());
        // The started intent is handed to a new controller. From tapSong(0), the double click
        // plays the next song, 1.
        SongService service = send(request.getAction());
        assertPlaying(1);
        assertEquals(1994, shadowOf(service).getLastForegroundNotificationId());
        // The click counter is back at 0 once the double click has been handled.
        assertEquals(0, MediaButtonIntentReceiver.clickCount);
    }

    @Test
    public void newSongReleasesTheOldEqualizer() {
        tapSong(0);
        send("ACTION_NOW_PLAY");
        // The equalizer is a static that is replaced along with the player.
        Equalizer first = SongService.equalizer;
        assertNotNull(first);
        send("ACTION_NEXT_SONG");
        assertTrue(SongService.equalizer != first);
        // The new equalizer still answers, so only the old one was released.
        SongService.equalizer.getEnabled();
        try {
            // A released Equalizer throws IllegalStateException on use, which the catch below
            // expects.
            first.getEnabled();
            fail("the equalizer of the previous player was not released");
        } catch (IllegalStateException expected) {
            // released
        }
    }
}
