/*
 * Robolectric tests for the artists tab. They use the same temporary library as the albums tests
 * and reuse those tests' sorted and titlesOf helpers. One test opens an artist's song screen,
 * checks its header and reload, and shuffle-plays the artist. The other uses a row's action sheet
 * to shuffle one artist and then queue another, reading the saved playing list and current song
 * after each step.
 */
package app.ui.fragment;

import static app.host.Screen.find;
import static app.host.Screen.idle;
import static app.host.Screen.launch;
import static app.host.Screen.row;
import static app.host.Screen.titles;
import static app.host.Screen.top;
import static app.host.Screen.waitFor;
import static app.ui.fragment.AlbumsFragmentTest.sorted;
import static app.ui.fragment.AlbumsFragmentTest.titlesOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.host.Screen;
import app.ui.util2.AppUtils;

/** The artists tab: opening an artist and its action sheet. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before each test's body, so every test launches onto a library freshly
        // registered from its own folder.
        Screen.registerLibrary(tmp.newFolder("music"));
    }

    @Test
    public void openingAnArtistShowsItsSongsAndAlbums() throws Exception {
        MainActivity main = launch();
        ArtistsFragment artists = find(main, ArtistsFragment.class);
        // The artists load after launch() returns, so the test waits until all three are present
        // before it reads rows.
        waitFor(() -> artists.artists.size() == 3);
        assertEquals(Arrays.asList("Artist A", "Artist B", "Artist C"), sorted(titles(artists.artistRecyclerView)));

        row(artists.artistRecyclerView, "Artist A").itemView.performClick();
        idle();

        ArtistSongsFragment screen = (ArtistSongsFragment) top(main);
        assertEquals("Artist A", screen.titleView.getText().toString());
        // Artist A has one album and two songs, Alpha and Beta.
        assertEquals("1 Albums", screen.contentView.getText().toString());
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(titles(screen.recyclerView)));
        // A change in the library (a song deleted or renamed anywhere) reloads the open screen,
        // which writes the label again.
        screen.contentView.setText("");
        MainActivity.uiHandler.sendEmptyMessage(10);
        // The label was cleared just before, so this wait ends only once the reload has written it
        // again.
        waitFor(() -> screen.contentView.length() > 0);
        assertEquals("1 Albums", screen.contentView.getText().toString());

        screen.getView().findViewById(R.id.img_shuffle).performClick();
        idle();
        // The header's shuffle button replaces the playing list with the artist's two songs and
        // turns shuffle on.
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
        assertTrue(AppUtils.isShuffleEnabled(main));
    }

    @Test
    public void artistSheetShufflesAndQueuesTheArtist() throws Exception {
        MainActivity main = launch();
        ArtistsFragment artists = find(main, ArtistsFragment.class);
        waitFor(() -> artists.artists.size() == 3);

        row(artists.artistRecyclerView, "Artist B").itemView.findViewById(R.id.img_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Artist B", ((TextView) sheet.findViewById(R.id.tvTitleDialogAlbum)).getText().toString());
        // The sheet's second line counts the artist's albums and songs; Artist B has one of each.
        assertEquals("1 Albums | 1 Songs", ((TextView) sheet.findViewById(R.id.tvArtistDialogAlbum)).getText().toString());
        sheet.findViewById(R.id.layoutShuffleDialogAlbum).performClick();
        idle();
        // Shuffling Artist B replaces the playing list with its only song, Gamma, and makes Gamma
        // current.
        assertEquals(Arrays.asList("Gamma"), titlesOf(AppUtils.loadPlayingList(main)));
        assertEquals("Gamma", AppUtils.loadCurrentSong(main).title);
        assertTrue(AppUtils.isShuffleEnabled(main));

        // lastClickTime is zeroed before the next more-button tap, as in the albums tests.
        artists.artistAdapter.lastClickTime = 0;
        row(artists.artistRecyclerView, "Artist A").itemView.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutQueueDialogAlbum).performClick();
        idle();
        // Queuing Artist A adds Alpha and Beta to the list without replacing Gamma as the current
        // song.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
        assertEquals("Gamma", AppUtils.loadCurrentSong(main).title);
    }
}
