/*
 * Robolectric tests for the equalizer screen and for how SongService builds, enables and restores
 * its equalizer, bass boost and reverb. The device effects are replaced by the
 * ShadowDeviceEqualizer and ShadowDeviceBassBoost shadows. SongService keeps the effects in static
 * fields that outlive any one service or activity, so each test clears them before and after it
 * runs. Each test sets the switch preference, creates the service and launches the activity, then
 * opens the equalizer from the drawer. It drives the sliders and dials with synthetic touch events
 * and checks both the stored preferences and the effect objects.
 */
package app.ui.fragment;

import static app.host.Screen.clickRow;
import static app.host.Screen.idle;
import static app.host.Screen.launch;
import static app.host.Screen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;
import com.zaldetor.musicplayer.ui.view.CircularSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.host.MediaLibrary;
import app.host.ShadowDeviceBassBoost;
import app.host.ShadowDeviceEqualizer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceBassBoost.class})
public class EqualizerFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private ServiceController<SongService> service;

    @Before
    public void setUp() throws Exception {
        // Registers a library of a single song in the temporary folder.
        MediaLibrary.registerSongs(tmp.newFolder("music"), 1);
        app = RuntimeEnvironment.getApplication();
        // The switch, preset, band, bass and reverb keys checked below are stored in this
        // preferences file.
        prefs = app.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
        // Clearing the static effects and player makes each test start as if no service had run
        // before it.
        SongService.equalizer = null;
        SongService.bassBoost = null;
        SongService.reverb = null;
        SongService.mediaPlayer = null;
    }

    @After
    public void tearDown() {
        // service is null when a test never built a service or already destroyed it and set the
        // field to null.
        if (service != null) {
            service.destroy();
        }
        SongService.equalizer = null;
        SongService.bassBoost = null;
        SongService.reverb = null;
    }

    @Test
    public void presetBandBassAndReverbAreAppliedAndRestoredByTheService() {
        prefs.edit().putBoolean("PREF_SWITCH_EQUALIZER", true).apply();
        // The launcher starts the playback service, which sets up the sound effects.
        service = Robolectric.buildService(SongService.class).create();
        MainActivity main = launch(500);
        // The effects exist at this point because the service was created before launch.
        EqualizerFragment equalizer = openEqualizer(main);

        // The Jazz preset moves all five sliders to its band levels.
        clickRow(equalizer.presetList, 7);
        // The preset list's row 7 is stored as preset 7. The shadow's table gives the band levels
        // that the device effect takes on.
        assertEquals(7, prefs.getInt("SONG_PREFERENCES_EQUALIZER_PRESET", -1));
        assertEquals(ShadowDeviceEqualizer.PRESETS[7][2], SongService.equalizer.getBandLevel((short) 2));
        // A slider shows its band level plus 1500, so every level maps to a non-negative progress;
        // a level L appears as progress L + 1500.
        assertEquals(ShadowDeviceEqualizer.PRESETS[7][2] + 1500, equalizer.band3Seek.getProgress());

        // Dragging the 60 Hz slider to its end switches to the custom preset and raises the band.
        drag(equalizer.band1Seek);
        // Touching a band slider switches the selection to preset 8, the custom preset, and stores
        // that choice. Dragging to the end sets the 60 Hz band, which is band 0, to level 1500.
        assertEquals(8, equalizer.selectedPreset);
        assertEquals(8, prefs.getInt("SONG_PREFERENCES_EQUALIZER_PRESET", -1));
        assertEquals(1500, SongService.equalizer.getBandLevel((short) 0));

        // Both dials turned to their end: the strongest bass boost and the last reverb preset.
        turnToEnd(equalizer.bassSeek);
        turnToEnd(equalizer.reverbSeek);
        // With each dial turned to its end, both dials store 19. The bass boost then reports
        // strength 1000, and the reverb uses preset 6.
        assertEquals(19, prefs.getInt("SONG_PREFERENCES_EQUALIZER_BASS_STRENGTH", -1));
        assertEquals(19, prefs.getInt("SONG_PREFERENCES_EQUALIZER_REVERB_PRESET", -1));
        assertEquals(1000, SongService.bassBoost.getRoundedStrength());
        assertEquals(6, SongService.reverb.getPreset());

        // Leaving the screen stores the custom band levels.
        main.findViewById(R.id.btn_back).performClick();
        // Back returns to the home screen, and leaving stores the custom band level as the string
        // "1500".
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof HomeFragment);
        // Band levels are stored as strings, unlike the preset, bass and reverb values, which are
        // ints.
        assertEquals("1500", prefs.getString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_60HZ", null));

        // A new service (the next start of the app) builds the effects from what was stored.
        service.destroy();
        // A second service is created after the first is destroyed. It rebuilds every effect from
        // the stored values, and because the switch preference is still true, all three effects
        // come back enabled.
        service = Robolectric.buildService(SongService.class).create();
        assertEquals(1500, SongService.equalizer.getBandLevel((short) 0));
        assertEquals(ShadowDeviceEqualizer.PRESETS[7][2], SongService.equalizer.getBandLevel((short) 2));
        assertEquals(1000, SongService.bassBoost.getRoundedStrength());
        assertEquals(6, SongService.reverb.getPreset());
        assertTrue(SongService.equalizer.getEnabled());
        assertTrue(SongService.bassBoost.getEnabled());
        assertTrue(SongService.reverb.getEnabled());
    }

    @Test
    public void switchTurnsAllEffectsOffAndCoversTheControls() {
        prefs.edit().putBoolean("PREF_SWITCH_EQUALIZER", true).apply();
        service = Robolectric.buildService(SongService.class).create();
        MainActivity main = launch(500);
        EqualizerFragment equalizer = openEqualizer(main);
        // While the switch is on, the blocker is hidden and the controls take touches.
        assertEquals(View.GONE, equalizer.blockerView.getVisibility());

        // Turning the switch off stores false, disables all three effects and shows the blocker.
        main.findViewById(R.id.btn_switch).performClick();
        idle(500);
        assertFalse(prefs.getBoolean("PREF_SWITCH_EQUALIZER", true));
        assertFalse(SongService.equalizer.getEnabled());
        assertFalse(SongService.bassBoost.getEnabled());
        assertFalse(SongService.reverb.getEnabled());
        // The blocker lies over the presets, sliders and dials and takes their touches.
        assertEquals(View.VISIBLE, equalizer.blockerView.getVisibility());
        short level = SongService.equalizer.getBandLevel((short) 0);
        // The drag is sent to the window rather than straight to the slider, so it goes through
        // the view hierarchy where the blocker can take it. The band level stays the same, and the
        // preset reads 0 rather than the 8 that a drag on the slider would store.
        dragInWindow(main, equalizer.band1Seek);
        assertEquals(level, SongService.equalizer.getBandLevel((short) 0));
        assertEquals(0, prefs.getInt("SONG_PREFERENCES_EQUALIZER_PRESET", 0));

        // Turning the switch back on stores true, enables the effects again and hides the blocker.
        main.findViewById(R.id.btn_switch).performClick();
        idle(500);
        assertTrue(prefs.getBoolean("PREF_SWITCH_EQUALIZER", false));
        assertTrue(SongService.equalizer.getEnabled());
        assertEquals(View.GONE, equalizer.blockerView.getVisibility());
    }

    @Test
    public void withoutEffectsTheDrawerAsksTheServiceForThemAndOpensOnTheNextTap() {
        MainActivity main = launch(500);
        // Clears the services that launch started, so getNextStartedService below returns only the
        // one that the drawer tap starts.
        shadowOf(app).clearStartedServices();

        main.findViewById(R.id.layoutNavEqualizer).performClick();
        idle(500);
        // No service was created, so there are no effects. The drawer tap stays on the home
        // screen, shows the error toast and sends ACTION_REFRESH_EQUALIZER to the service.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof HomeFragment);
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_REFRESH_EQUALIZER", refresh.getAction());
        assertNull(SongService.equalizer);

        // The test delivers that intent itself, by building the service with it and running its
        // start command. Once the effects exist, the next drawer tap opens the equalizer.
        service = Robolectric.buildService(SongService.class, refresh).create().startCommand(0, 1);
        assertNotNull(SongService.equalizer);
        openEqualizer(main);
    }

    @Test
    public void aRecreatedActivityKeepsItsScreensAndTheEqualizerOpensWithoutEffects() {
        service = Robolectric.buildService(SongService.class).create();
        // The activity is built directly here instead of through launch(), so the test grants the
        // storage permissions itself before setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        openEqualizer(activity.get());
        // The system recreates the activity (a rotation) after the playback service, and with it
        // the sound effects, went away.
        service.destroy();
        service = null;
        SongService.equalizer = null;
        SongService.bassBoost = null;
        SongService.reverb = null;

        // The activity is recreated after the service and the effects have gone. The equalizer
        // stays on top with two back stack entries and opens even though the effects are null.
        activity.recreate();
        idle(500);
        MainActivity main = activity.get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof EqualizerFragment);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    // Taps the drawer entry, waits, and fails with the top fragment's string form when the top
    // fragment is not the equalizer.
    private EqualizerFragment openEqualizer(MainActivity main) {
        main.findViewById(R.id.layoutNavEqualizer).performClick();
        idle(500);
        Object top = main.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        assertTrue(String.valueOf(top), top instanceof EqualizerFragment);
        return (EqualizerFragment) top;
    }

    /** A finger put on the slider's start and dragged past its end. */
    private void drag(SeekBar seekBar) {
        // The events run along the slider's vertical middle. They start at x = 1 on the left edge
        // and end 50 pixels past the right edge, so the progress is held at its maximum.
        float y = seekBar.getHeight() / 2f;
        touch(seekBar, MotionEvent.ACTION_DOWN, 1, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() + 50, y);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() + 50, y);
        idle(500);
    }

    /** The same drag, given to the window at the slider's place, as a finger on the screen. */
    private void dragInWindow(MainActivity main, SeekBar seekBar) {
        // Each point is offset by the slider's position in the window so that the decor view
        // receives it where the slider lies. The drag ends at width minus 1, so every event stays
        // inside the area the blocker covers.
        View window = main.getWindow().getDecorView();
        int[] at = new int[2];
        seekBar.getLocationInWindow(at);
        float y = at[1] + seekBar.getHeight() / 2f;
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 1, y);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + seekBar.getWidth() / 2f, y);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + seekBar.getWidth() - 1, y);
        touch(window, MotionEvent.ACTION_UP, at[0] + seekBar.getWidth() - 1, y);
        idle(500);
    }

    /** A finger put on the dial's end (lower right, where the arc stops) and lifted. */
    private void turnToEnd(CircularSeekBar dial) {
        // A point one third of the width to the right of the centre and one third below it lies on
        // the lower right of the arc. Down and up are sent at the same point, so the touch is a
        // tap with no drag.
        float offset = dial.getWidth() / 3f;
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f + offset, dial.getHeight() / 2f + offset);
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2f + offset, dial.getHeight() / 2f + offset);
        idle(500);
    }
}
