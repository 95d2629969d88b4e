/*
 * Robolectric tests for the albums tab of the launched main activity, over a music library
 * registered from a fresh temporary folder before each test. Each test finds the AlbumsFragment
 * and waits until it holds three albums. It then taps a row, or a row's more button and an entry
 * of the action sheet that opens. It checks the screen that appears and the playing list, current
 * song, playing index and shuffle flag that AppUtils reads back. The static helpers titlesOf and
 * sorted are also used by ArtistsFragmentTest.
 */
package app.ui.fragment;

import static app.host.Screen.find;
import static app.host.Screen.idle;
import static app.host.Screen.launch;
import static app.host.Screen.row;
import static app.host.Screen.titles;
import static app.host.Screen.top;
import static app.host.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.host.Screen;
import app.media.util.MediaUtils;
import app.model.Song;
import app.ui.util2.AppUtils;

/** The albums tab: opening an album and its action sheet. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsFragmentTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so songs and files from
     * one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before the body of each test, so the library is registered before
        // launch() builds the activity that lists it.
        Screen.registerLibrary(tmp.newFolder("music"));
    }

    /**
     * Maps songs to their titles in list order, keeping duplicates, so a saved playing list can be
     * compared position by position with expected titles.
     */
    static List<String> titlesOf(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    /**
     * Sorts a copy and leaves the argument unchanged, which matters when it is a subList view of a
     * queue that is read again. Tests sort wherever the row order or a shuffle decides the order,
     * so only the set of titles is compared.
     */
    static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void openingAnAlbumShowsItsSongs() throws Exception {
        MainActivity main = launch();
        AlbumsFragment albums = find(main, AlbumsFragment.class);
        // The albums are not ready when launch() returns, so the test polls until all three have
        // loaded before it reads any row.
        waitFor(() -> albums.albums.size() == 3);
        assertEquals(Arrays.asList("Album A", "Album B", "Album C"), sorted(titles(albums.rvAlbum)));
        // The row's second line counts the album's songs, and Album A holds two of them, Alpha and
        // Beta.
        assertEquals("2 Songs", ((TextView) row(albums.rvAlbum, "Album A").itemView.findViewById(R.id.tv_content)).getText().toString());

        row(albums.rvAlbum, "Album A").itemView.performClick();
        idle();

        // The click pushed the album's song screen on top, with the album title in its header and
        // the artist below it.
        AlbumSongsFragment screen = (AlbumSongsFragment) top(main);
        assertEquals("Album A", screen.titleView.getText().toString());
        assertEquals("Artist A", screen.contentView.getText().toString());
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(titles(screen.recyclerView)));

        // Tapping a song plays the album from that song.
        row(screen.recyclerView, "Beta").itemView.performClick();
        idle();
        // Tapping Beta makes Beta the current song and the whole album the playing list.
        assertEquals("Beta", AppUtils.loadCurrentSong(main).title);
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(titlesOf(AppUtils.loadPlayingList(main))));

        // The header's shuffle button shuffle-plays the album.
        AppUtils.saveSongList(main, new ArrayList<Song>());
        // The playing list was emptied just before this, so the album songs that appear afterwards
        // come from the shuffle button and not from the earlier tap.
        screen.getView().findViewById(R.id.img_shuffle).performClick();
        idle();
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
        assertTrue(AppUtils.isShuffleEnabled(main));
        // and opens the now-playing screen.
        assertTrue(top(main) instanceof NowPlayingFragment);
    }

    @Test
    public void playNextOfAnAlbumQueuedBeforeTheCurrentSongKeepsTheIndexOnIt() throws Exception {
        MainActivity main = launch();
        AlbumsFragment albums = find(main, AlbumsFragment.class);
        waitFor(() -> albums.albums.size() == 3);
        // The songs tab queues the library (Alpha, Beta, Delta, Gamma) and plays Gamma.
        Screen.tap(Screen.songsTab(main, 4), 3);
        // The library's fourth song, Gamma, is playing at index 3 of a four-song queue.
        assertEquals(3, AppUtils.getPlayingIndex(main));

        row(albums.rvAlbum, "Album A").itemView.findViewById(R.id.img_more).performClick();
        // getLatestDialog returns the action sheet that the more button has just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutPlayNextDialogAlbum).performClick();
        idle();
        List<String> queue = titlesOf(AppUtils.loadPlayingList(main));
        assertEquals(Arrays.asList("Delta", "Gamma"), queue.subList(0, 2));
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(queue.subList(2, 4)));
        // Alpha and Beta were at indices 0 and 1, ahead of Gamma at 3, and play next moved them
        // behind it, giving Delta, Gamma, Alpha, Beta. Gamma's index drops by two to 1, so the
        // index still points at the playing song.
        assertEquals(1, AppUtils.getPlayingIndex(main));
    }

    @Test
    public void albumSheetChangesTheAlbumArtToAPickedPicture() throws Exception {
        File picture = tmp.newFile("cover.jpg");
        // A bundled asset image is copied into a real file, so the picker's answer can point at it
        // with a file Uri.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("theme/1.jpg")) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MainActivity main = launch();
        AlbumsFragment albums = find(main, AlbumsFragment.class);
        waitFor(() -> albums.albums.size() == 3);
        long albumId = albums.albums.stream().filter(album -> album.name.equals("Album A")).findFirst().get().id;
        // Album A starts with no art, so a non-null result at the end can only come from the
        // change.
        assertNull(MediaUtils.getAlbumArt(main, albumId));

        row(albums.rvAlbum, "Album A").itemView.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutChangeAlbumArt).performClick();
        idle();
        // The sheet entry starts an ACTION_PICK activity for a result. The test answers it with
        // RESULT_OK and the picture's Uri, as a gallery would.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();

        // The success string shown in the toast confirms that the activity result reached the
        // album art code.
        assertEquals(main.getString(R.string.change_allbum_art_sucsess), ShadowToast.getTextOfLatestToast());
        assertNotNull(MediaUtils.getAlbumArt(main, albumId));
    }

    @Test
    public void albumSheetShufflesQueuesAndPlaysNext() throws Exception {
        MainActivity main = launch();
        AlbumsFragment albums = find(main, AlbumsFragment.class);
        waitFor(() -> albums.albums.size() == 3);

        row(albums.rvAlbum, "Album A").itemView.findViewById(R.id.img_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Album A", ((TextView) sheet.findViewById(R.id.tvTitleDialogAlbum)).getText().toString());
        sheet.findViewById(R.id.layoutShuffleDialogAlbum).performClick();
        idle();
        // Choosing an entry dismisses the sheet.
        assertFalse(sheet.isShowing());
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
        assertTrue(AppUtils.isShuffleEnabled(main));
        Song current = AppUtils.loadCurrentSong(main);
        // After shuffling, the current song is the entry at the saved playing index, so the index
        // and the current song agree.
        assertEquals(current.path, AppUtils.loadPlayingList(main).get(AppUtils.getPlayingIndex(main)).path);

        // The adapter's lastClickTime is set to 0 before each later more-button tap, so the time
        // of the earlier tap does not carry over to this one.
        albums.albumAdapter.lastClickTime = 0;
        row(albums.rvAlbum, "Album B").itemView.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutQueueDialogAlbum).performClick();
        idle();
        List<String> queue = titlesOf(AppUtils.loadPlayingList(main));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), sorted(queue));
        // Album B's one song, Gamma, is added at the end of the queue, at index 2. The current
        // song is left as it was.
        assertEquals("Gamma", queue.get(2));
        assertEquals(current.path, AppUtils.loadCurrentSong(main).path);

        albums.albumAdapter.lastClickTime = 0;
        row(albums.rvAlbum, "Album C").itemView.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutPlayNextDialogAlbum).performClick();
        idle();
        queue = titlesOf(AppUtils.loadPlayingList(main));
        assertEquals(4, queue.size());
        // Album C's song, Delta, grows the queue to four and lands directly after the current
        // song.
        assertEquals("Delta", queue.get(queue.indexOf(current.title) + 1));
    }
}
