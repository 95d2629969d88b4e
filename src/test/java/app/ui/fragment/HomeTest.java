/*
 * Exercises MainActivity's home screen over a two-song library written into a temporary folder. It
 * covers the tab strip, the navigation drawer and the screens its rows open, and the drawer header
 * and mini bar that show the saved current song. The drawer moves with an animation, so slide
 * steps the main looper and the drawer's scroll frame by frame before the drawer's state is
 * checked. Which song is current comes only from what AppUtils saved before launch.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.host.MediaLibrary;
import app.host.Screen;
import app.host.WavWriter;
import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util2.AppUtils;

/** The home screen: tabs, drawer, drawer header, mini bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("music");
        // Two songs with different artists and genres; the second test expects the one from Love
        // Me.wav at index 1 of MediaUtils.getAllSongs.
        WavWriter.write(new File(folder, "Hello World.wav"), 3000, "Hello", "Zed", "Album Z", "Rock");
        WavWriter.write(new File(folder, "Love Me.wav"), 4000, "Love", "amy", "Album A", "Pop");
        MediaLibrary.register(folder);
    }

    /** Runs the drawer's slide animation: the frames the screen would draw over one second. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms cover 960 ms; computeScroll after each clock step lets the drawer
        // advance its own scroll.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void homeShowsTheFiveTabsAndItsDrawerOpensScreens() {
        MainActivity main = Screen.launch();
        List<String> tabs = Screen.visibleTexts(main.findViewById(R.id.smart_tab));
        assertEquals(Arrays.asList("Songs", "Albums", "Artists", "Playlists", "Favorite"), tabs);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // imgNavHome opens the drawer on the start side.
        main.findViewById(R.id.imgNavHome).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        // the background row has no action in HomeFragment.onClick, so the drawer does not show it
        assertEquals(View.GONE, main.findViewById(R.id.layoutNavColor).getVisibility());

        // Choosing Settings both opens SettingsFragment and closes the drawer, so the drawer is
        // slid a second time.
        main.findViewById(R.id.layoutNavSetting).performClick();
        slide(drawer);
        assertTrue(Screen.top(main) instanceof SettingsFragment);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));

        // back from a drawer screen returns home
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.top(main) instanceof HomeFragment);
    }

    @Test
    public void drawerHeaderAndMiniBarShowTheCurrentSongAndTheMiniBarOpensNowPlaying() {
        Song current = MediaUtils.getAllSongs(RuntimeEnvironment.getApplication()).get(1);
        // Saved before launch, so the header and mini bar have it as the activity starts.
        AppUtils.saveCurrentSong(RuntimeEnvironment.getApplication(), current);
        MainActivity main = Screen.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNavHeader).getVisibility());
        // The expected title is the file's base name, Love Me, and the artist is amy as written.
        assertEquals("Love Me", ((TextView) main.findViewById(R.id.tvTitleNavHeader)).getText().toString());
        assertEquals("amy", ((TextView) main.findViewById(R.id.tvArtistNavHeader)).getText().toString());
        assertEquals("Love Me", ((TextView) main.findViewById(R.id.tvTitleSongMinibar)).getText().toString());
        assertEquals("amy", ((TextView) main.findViewById(R.id.tvArtistMinibar)).getText().toString());

        main.findViewById(R.id.layoutPlayMiniBar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.top(main) instanceof NowPlayingFragment);
    }

    @Test
    public void withNoCurrentSongTheHeaderIsHiddenAndTheMiniBarIgnoresTaps() {
        // No current song is saved in this test, so the header stays gone and a mini bar tap
        // leaves HomeFragment on top.
        MainActivity main = Screen.launch();
        assertEquals(View.GONE, main.findViewById(R.id.layoutNavHeader).getVisibility());
        main.findViewById(R.id.layoutPlayMiniBar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.top(main) instanceof HomeFragment);
    }
}
