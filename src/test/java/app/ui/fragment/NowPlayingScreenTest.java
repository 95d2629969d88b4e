/*
 * Runs the home mini bar and the now-playing screen against a live SongService built by
 * Robolectric, over three songs in a temporary library. setUp clears SongService's static player
 * state and saves the list with the first song as current. It then launches MainActivity and
 * starts the service with ACTION_NOW_PLAY, so each test begins with the first song playing.
 * Buttons on the screens send start-service intents; deliverServiceRequests feeds them to the
 * service controller and idles the looper. Only then are the service statics, saved preferences,
 * icons and views checked. tearDown destroys the service and clears the shared statics.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.equalizer.VerticalSeekbarCustom;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.db.SongDao;
import app.host.MediaLibrary;
import app.host.WavWriter;
import app.media.util.MediaUtils;
import app.media.util.PreferenceUtils;
import app.model.Song;
import app.ui.util2.AppUtils;

/**
 * The mini bar on the home screen and the now-playing screen it opens, with SongService running
 * the requests their buttons send.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private List<Song> songs;
    private ServiceController<SongService> service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // SongService keeps its player and audio effects in static fields, which outlive a single
        // test, so they are cleared before anything starts.
        SongService.mediaPlayer = null;
        SongService.isPlaying = false;
        SongService.equalizer = null;
        SongService.bassBoost = null;
        SongService.reverb = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = tmp.newFolder("music");
        WavWriter.write(new File(folder, "a.mp3"), 3000, "Alpha", "Artist A", "Album A", "Rock");
        WavWriter.write(new File(folder, "b.wav"), 3000, "Beta", "Artist B", "Album B", "Jazz");
        WavWriter.write(new File(folder, "c.wav"), 3000, "Gamma", "Artist C", "Album C", "Pop");
        MediaLibrary.register(folder);
        songs = MediaUtils.getAllSongs(app);
        // Stops the test early unless all three files were found in the library.
        assertEquals(3, songs.size());
        // With the screens' animations running, every idle of the main looper moves the clock on
        // frame by frame; long media keep the songs from running out meanwhile.
        for (Song song : songs) {
            // MediaInfo gives each song's content URI a 600000 ms duration and no preparation
            // delay for the shadow MediaPlayer.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.id)), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        // A tap on the first song of the list.
        AppUtils.saveCurrentSong(app, songs.get(0));
        AppUtils.saveSongList(app, songs);
        PreferenceUtils.setPlayingIndex(app, 0);
        // The activity exists before the service gets its first command.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // startId 1 for this first command; deliverServiceRequests later uses 2.
        service = Robolectric.buildService(SongService.class,
                new Intent(app, SongService.class).setAction("ACTION_NOW_PLAY")).create().startCommand(0, 1);
        idle();
        assertTrue(SongService.isPlaying);
    }

    @After
    public void tearDown() {
        // The service is destroyed first; then the statics it shares with the next test are
        // cleared.
        service.destroy();
        SongService.mediaPlayer = null;
        SongService.isPlaying = false;
        // MainActivity.uiHandler is static too, so it is cleared with the rest.
        MainActivity.uiHandler = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every request the screen sent to SongService, as the system would deliver them. */
    private void deliverServiceRequests() {
        Intent intent;
        // Loops until no started service is pending. Each idle may let the screen or the service
        // start another one, which the next pass picks up. Intents for other services are taken
        // off the queue without running.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (SongService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, 2);
            }
            idle();
        }
    }

    private static int drawableOf(ImageView view) {
        // The resource id the ImageView's drawable was created from, so icons are compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Taps the mini bar and returns the fragment in the activity's myLayout container, failing
     * unless it is a NowPlayingFragment.
     */
    private NowPlayingFragment openNowPlayingFromMiniBar() {
        View miniBar = activity.findViewById(R.id.layoutPlayMiniBar);
        assertNotNull(miniBar);
        miniBar.performClick();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        assertTrue(shown instanceof NowPlayingFragment);
        return (NowPlayingFragment) shown;
    }

    private static void layout(RecyclerView list) {
        // An exact 1080 x 1920 measure and layout give the list its rows; without such a pass,
        // findViewHolderForAdapterPosition has no holders to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void miniBarShowsTheSongTogglesAndOpensNowPlaying() {
        View miniBar = activity.findViewById(R.id.layoutPlayMiniBar);
        View bar = (View) miniBar.getParent();
        // Climbs from the mini bar's play layout to the first ancestor that holds the title view,
        // so the bar's buttons are looked up across the whole bar.
        while (bar.findViewById(R.id.tvTitleSongMinibar) == null) {
            bar = (View) bar.getParent();
        }
        assertEquals(songs.get(0).title, ((TextView) bar.findViewById(R.id.tvTitleSongMinibar)).getText().toString());
        ImageView play = bar.findViewById(R.id.img_play);
        // While the service plays, the play image shows ic_play_minibar; after the pause below, it
        // shows ic_pause_minibar.
        assertEquals(R.drawable.ic_play_minibar, drawableOf(play));

        bar.findViewById(R.id.btn_play).performClick();
        deliverServiceRequests();
        assertFalse(SongService.isPlaying);
        assertEquals(R.drawable.ic_pause_minibar, drawableOf(play));

        NowPlayingFragment nowPlaying = openNowPlayingFromMiniBar();
        assertEquals(songs.get(0).title, nowPlaying.titleView.getText().toString());
    }

    @Test
    public void nowPlayingButtonsDriveThePlayer() {
        NowPlayingFragment screen = openNowPlayingFromMiniBar();
        View view = screen.getView();

        view.findViewById(R.id.btn_next).performClick();
        deliverServiceRequests();
        // Next moves the saved playing index from 0 to 1 and the screen's title follows; previous
        // brings both back.
        assertEquals(1, AppUtils.getPlayingIndex(app));
        assertEquals(songs.get(1).title, screen.titleView.getText().toString());

        view.findViewById(R.id.btn_previous).performClick();
        deliverServiceRequests();
        assertEquals(0, AppUtils.getPlayingIndex(app));
        assertEquals(songs.get(0).title, screen.titleView.getText().toString());

        // The wave moves while the song plays and stands still once it is paused.
        float phase = screen.waveView.phase;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.waveView.phase > phase);
        view.findViewById(R.id.btn_play).performClick();
        deliverServiceRequests();
        assertFalse(SongService.isPlaying);
        phase = screen.waveView.phase;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Zero tolerance: no change to the phase at all is allowed while paused.
        assertEquals(phase, screen.waveView.phase, 0f);

        view.findViewById(R.id.btn_repeat).performClick();
        deliverServiceRequests();
        // One tap from the starting state sets repeat mode to 1, shown as ic_repeat_one.
        assertEquals(1, AppUtils.getRepeatMode(app));
        assertEquals(R.drawable.ic_repeat_one, drawableOf(screen.repeatIcon));

        view.findViewById(R.id.btn_shuffle).performClick();
        deliverServiceRequests();
        assertTrue(AppUtils.isShuffleEnabled(app));
        assertEquals(R.drawable.ic_shuffle_press, drawableOf(screen.shuffleIcon));

        // Dragging the seek bar to the middle of a 3 s song.
        screen.seekBar.setProgress(50);
        // setProgress alone does not report a user drag, so onStopTrackingTouch is called by hand
        // to send the seek.
        shadowOf(screen.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.seekBar);
        deliverServiceRequests();
        assertEquals(1000, SongService.mediaPlayer.getCurrentPosition());

        view.findViewById(R.id.btn_favorite).performClick();
        idle();
        // Favorites are read back through a fresh SongDao, opened and closed around the check.
        SongDao dao = new SongDao(app);
        dao.open();
        assertTrue(dao.isFavorite(songs.get(0)));
        dao.close();
        assertEquals(R.drawable.ic_favorite_press, drawableOf(screen.favoriteIcon));

        view.findViewById(R.id.btn_volume).performClick();
        idle();
        // The volume dialog's seek bar spans the music stream's volume steps, and moving it sets
        // that stream's volume directly.
        VerticalSeekbarCustom volume = ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar_custom);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(2);
        assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        view.findViewById(R.id.btn_share).performClick();
        idle();
        // Share starts a chooser; its inner ACTION_SEND carries a stream URI whose authority is
        // the package name plus .provider.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
    }

    @Test
    public void queueSheetReordersAndSwipesOutSongs() {
        NowPlayingFragment screen = openNowPlayingFromMiniBar();
        screen.getView().findViewById(R.id.btn_list_playing).performClick();
        idle();
        RecyclerView list = screen.recyclerView;
        layout(list);
        // The queue sheet fills recyclerView, which is laid out first so holders can be looked up.
        assertEquals(3, list.getAdapter().getItemCount());

        // Pressing a row's drag handle picks the row up.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        first.itemView.findViewById(R.id.btn_drag).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // ACTION_DOWN at (5, 5) on the handle; ItemTouchHelper's private mSelected is read by
        // reflection to see that the row was picked up.
        assertEquals(first, ReflectionHelpers.getField(screen.itemTouchHelper, "mSelected"));

        // Dropped on the last row: the playing song moves there, and so does its index.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(screen.itemTouchHelper, "mCallback");
        // onMove is called on the helper's callback directly: moving position 0 onto 2 makes the
        // first and last songs trade places, and the playing index goes from 0 to 2.
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(2));
        List<Song> saved = AppUtils.loadPlayingList(app);
        assertEquals(songs.get(0).path, saved.get(2).path);
        assertEquals(songs.get(2).path, saved.get(0).path);
        assertEquals(2, AppUtils.getPlayingIndex(app));

        // A row above the playing song swiped out leaves the queue; the index follows the song.
        layout(list);
        // The list is laid out again because the rows moved. Swiping out position 1 removes
        // songs.get(1), leaving two songs and dropping the playing index from 2 to 1.
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        saved = AppUtils.loadPlayingList(app);
        assertEquals(2, saved.size());
        assertEquals(songs.get(2).path, saved.get(0).path);
        assertEquals(songs.get(0).path, saved.get(1).path);
        assertEquals(1, AppUtils.getPlayingIndex(app));
    }

    @Test
    public void moreSheetAddsToPlaylistAndSetsRingtone() {
        // The Road playlist must exist before the sheet lists playlists.
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaUtils.createPlaylist(app, "Road"));
        NowPlayingFragment screen = openNowPlayingFromMiniBar();

        screen.getView().findViewById(R.id.btn_more).performClick();
        idle();
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, more.findViewById(R.id.btn_cut).getVisibility());
        more.findViewById(R.id.btn_add_to_playlist).performClick();
        idle();
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.rvListPlaylistDialog);
        layout(playlists);
        // A tap that lands before the list's next layout pass (its rows just changed) is let go.
        View road = playlists.findViewHolderForAdapterPosition(0).itemView;
        playlists.getAdapter().notifyDataSetChanged();
        road.performClick();
        layout(playlists);
        // The tap after the fresh layout lands: only the current song, songs.get(0), is added to
        // Road.
        playlists.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        SongDao dao = new SongDao(app);
        dao.open();
        assertTrue(dao.isInPlaylist(songs.get(0), "Road"));
        assertFalse(dao.isInPlaylist(songs.get(1), "Road"));
        dao.close();

        screen.getView().findViewById(R.id.btn_more).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_ringtone).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // A started activity means the write-settings screen was opened; the test then calls
        // setAsRingtone itself, as if the grant came back.
        if (settings != null) {
            // Without the write-settings permission the user is sent to grant it first.
            assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
            screen.setAsRingtone();
        }
        // Either way, the default ringtone ends up as the content URI of the current song.
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), songs.get(0).id),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void sleepTimerEndPausesAndClearsTheTimer() {
        NowPlayingFragment screen = openNowPlayingFromMiniBar();
        screen.getView().findViewById(R.id.btn_timer).performClick();
        idle();
        Dialog timer = ShadowDialog.getLatestDialog();
        // The timer dialog opens at 15 min; tv_star starts the timer.
        assertEquals("15 min", ((TextView) timer.findViewById(R.id.tv_time_value)).getText().toString());
        long before = System.currentTimeMillis();
        timer.findViewById(R.id.tv_star).performClick();
        idle();
        assertTrue(PreferenceUtils.isSleepTimerEnabled(app));
        assertEquals(R.drawable.ic_timer_press, drawableOf(screen.timerIcon));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 15 min is 900000 ms, so the alarm must trigger no sooner than that after the tap.
        assertTrue(alarm.getTriggerAtMs() >= before + 15 * 60000L);

        // The alarm is fired by hand; the pause it sends reaches the service through
        // deliverServiceRequests.
        alarms.fireAlarm(alarm);
        idle();
        deliverServiceRequests();
        assertFalse(SongService.isPlaying);
        assertFalse(PreferenceUtils.isSleepTimerEnabled(app));
        assertEquals(R.drawable.ic_timer_normal, drawableOf(screen.timerIcon));
        // No service request remains pending once the timer has run out.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
