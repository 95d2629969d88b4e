/*
 * Checks the genres screen, opened from the home drawer, against a library in which the test
 * expects the genres Jazz, Pop and Rock, with Rock holding Alpha and Beta. openGenres reaches the
 * screen and longPress opens a genre's action sheet. The sheet's rows shuffle the genre, queue it
 * or play it next. Results are read back through the saved playing list and the shuffle flag.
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

import android.app.Dialog;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.host.Screen;
import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util2.AppUtils;

/** The genres screen (drawer "Genres"): the genre grid and its action sheet. */
@RunWith(RobolectricTestRunner.class)
public class GenresFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Screen.registerLibrary(tmp.newFolder("music"));
    }

    /**
     * Waits until the fragment has loaded three genres before returning, so row lookups do not run
     * against a list that is still filling.
     */
    private static GenresFragment openGenres(MainActivity main) throws Exception {
        HomeFragment home = find(main, HomeFragment.class);
        home.getView().findViewById(R.id.layoutNavGenres).performClick();
        idle();
        GenresFragment genres = (GenresFragment) top(main);
        waitFor(() -> genres.genres.size() == 3);
        return genres;
    }

    /**
     * Here a long press, not a tap, opens the sheet; the method returns the latest dialog
     * Robolectric tracked.
     */
    private static Dialog longPress(GenresFragment genres, String name) {
        row(genres.genresList, R.id.tvTitleGenresAdapter, name).itemView.performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void genreSheetShufflesTheGenre() throws Exception {
        MainActivity main = launch();
        GenresFragment genres = openGenres(main);
        // Sorted because this test does not check the grid's order.
        assertEquals(Arrays.asList("Jazz", "Pop", "Rock"), sorted(titles(genres.genresList, R.id.tvTitleGenresAdapter)));

        Dialog sheet = longPress(genres, "Rock");
        assertEquals("Rock", ((TextView) sheet.findViewById(R.id.tvTitleDialogAlbum)).getText().toString());
        // The sheet's second line gives the genre's song count.
        assertEquals("2 Songs", ((TextView) sheet.findViewById(R.id.tvArtistDialogAlbum)).getText().toString());
        sheet.findViewById(R.id.layoutShuffleDialogAlbum).performClick();
        idle();
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
        assertEquals(true, AppUtils.isShuffleEnabled(main));
    }

    /** Queueing a genre whose songs are partly queued already leaves the genre's own songs whole. */
    @Test
    public void queueingOrPlayingNextKeepsTheGenresSongs() throws Exception {
        MainActivity main = launch();
        GenresFragment genres = openGenres(main);
        Song alpha = null;
        // Picks the library song titled Alpha; if several match, the last one wins, and if none
        // does, alpha stays null.
        for (Song song : MediaUtils.getAllSongs(main)) if (song.title.equals("Alpha")) alpha = song;
        List<Song> queue = new ArrayList<>();
        queue.add(alpha);
        // The queue and the current song both start as Alpha alone, so Rock's Alpha is already
        // queued.
        AppUtils.saveSongList(main, queue);
        AppUtils.saveCurrentSong(main, alpha);

        longPress(genres, "Rock").findViewById(R.id.layoutQueueDialogAlbum).performClick();
        idle();
        // Queueing Rock adds only Beta: Alpha is not listed twice.
        assertEquals(Arrays.asList("Alpha", "Beta"), titlesOf(AppUtils.loadPlayingList(main)));
        longPress(genres, "Rock").findViewById(R.id.layoutPlayNextDialogAlbum).performClick();
        idle();

        // After the queue and play-next actions the genre itself still counts two songs, and
        // shuffling it plays exactly Alpha and Beta.
        Dialog sheet = longPress(genres, "Rock");
        assertEquals("2 Songs", ((TextView) sheet.findViewById(R.id.tvArtistDialogAlbum)).getText().toString());
        sheet.findViewById(R.id.layoutShuffleDialogAlbum).performClick();
        idle();
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
    }
}
