/*
 * Robolectric tests that drive one playlist's screen inside the real MainActivity and check both
 * its list and the TABLE_PLAYLIST rows behind it. Each test seeds playlists with
 * PlaylistsFragmentTest.playlist before launch, so the data is in place when the activity starts.
 * open then reaches the screen by tapping the playlist's row on the playlists tab. Sheets are
 * reached through ShadowDialog.getLatestDialog right after the click that shows them. The row and
 * wait helpers come from Screen, and sorting helpers from AlbumsFragmentTest.
 */
package app.ui.fragment;

import static app.host.Screen.find;
import static app.host.Screen.idle;
import static app.host.Screen.launch;
import static app.host.Screen.layout;
import static app.host.Screen.row;
import static app.host.Screen.titles;
import static app.host.Screen.top;
import static app.host.Screen.waitFor;
import static app.ui.fragment.AlbumsFragmentTest.sorted;
import static app.ui.fragment.AlbumsFragmentTest.titlesOf;
import static app.ui.fragment.PlaylistsFragmentTest.playlist;
import static app.ui.fragment.PlaylistsFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.host.Screen;
import app.ui.util2.AppUtils;

/** One playlist's screen: add songs, remove a song, reorder by dragging, shuffle-play. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    /**
     * JUnit creates a new directory before each test and deletes it afterwards, so no test sees
     * another's library.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Runs before each test body, so the library is registered before launch; the tests name
        // its songs by title (Alpha, Beta, Gamma, Delta).
        Screen.registerLibrary(tmp.newFolder("music"));
    }

    /** Taps the playlist on the playlists tab and returns its screen. */
    private static PlaylistFragment open(MainActivity main, String name) throws Exception {
        PlaylistsFragment tab = find(main, PlaylistsFragment.class);
        // The tab fills its list after launch, so the tap waits until a row with this name exists;
        // row would not find it earlier.
        waitFor(() -> titles(tab.playlistList).contains(name));
        row(tab.playlistList, name).itemView.performClick();
        // Lets the click's fragment transaction run, so top returns the playlist screen and not
        // the tab.
        idle();
        PlaylistFragment screen = (PlaylistFragment) top(main);
        // A tap on the wrong row fails here, at the title check, rather than later in the test.
        assertEquals(name, screen.titleView.getText().toString());
        return screen;
    }

    /** Opens the add-songs sheet, toggles the songs with the given titles and saves. */
    private static void addSongs(PlaylistFragment screen, String... titles) throws Exception {
        screen.getView().findViewById(R.id.tv_add_song).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's rows are only looked up once the screen's allSongs holds four entries, the
        // song count the test library is expected to give.
        waitFor(() -> screen.allSongs.size() == 4);
        RecyclerView list = sheet.findViewById(R.id.recycler_view);
        for (String title : titles) {
            // Each click toggles one song, so a title already in the playlist is taken out on
            // save; the second call in addSongsThroughTheSheet relies on this.
            row(list, title).itemView.performClick();
        }
        // The save button is checked as shown after the toggles and before it is clicked.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_save).getVisibility());
        sheet.findViewById(R.id.tv_save).performClick();
        // Lets the save and the refresh after it finish before the caller reads rows or views.
        idle();
    }

    @Test
    public void addSongsThroughTheSheet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        playlist(context, "Mix", "Alpha");
        MainActivity main = launch();
        PlaylistFragment screen = open(main, "Mix");
        assertEquals(Arrays.asList("Alpha"), titles(screen.recyclerView));

        addSongs(screen, "Beta", "Delta");

        // The rows are sorted because the test does not fix the order in which the sheet saves the
        // ticked songs.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), sorted(rows(main, "Mix")));
        // The database rows are written first, and the list fills later, so the screen is polled
        // until it reaches three songs.
        waitFor(() -> screen.songs.size() == 3);
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), sorted(titles(screen.recyclerView)));

        // Unticking a song that is in the playlist takes it out on save.
        addSongs(screen, "Alpha");
        assertEquals(Arrays.asList("Beta", "Delta"), sorted(rows(main, "Mix")));
        waitFor(() -> screen.songs.size() == 2);
    }

    @Test
    public void removeASongFromThePlaylist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        playlist(context, "Mix", "Alpha", "Beta", "Gamma");
        // Chill also holds Beta, so the last asserts show that removal only affects rows of the
        // open playlist.
        playlist(context, "Chill", "Beta");
        MainActivity main = launch();
        PlaylistFragment screen = open(main, "Mix");

        row(screen.recyclerView, "Beta").itemView.findViewById(R.id.img_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_remove_playlist).getVisibility());
        sheet.findViewById(R.id.btn_remove_playlist).performClick();
        idle();

        // Not sorted: rows orders by ID, so the two rows that remain keep their insertion order.
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(main, "Mix"));
        assertEquals(Arrays.asList("Beta"), rows(main, "Chill"));
        assertEquals(Arrays.asList("Alpha", "Gamma"), sorted(titles(screen.recyclerView)));
    }

    @Test
    public void reorderByDraggingIsKeptWhenThePlaylistIsOpenedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        playlist(context, "Mix");
        MainActivity main = launch();
        PlaylistFragment screen = open(main, "Mix");
        addSongs(screen, "Alpha", "Beta", "Gamma");
        waitFor(() -> screen.songs.size() == 3);
        // The order after adding comes from the screen itself, so the expected drag result is
        // built from this list.
        List<String> before = titles(screen.recyclerView);

        // The user drags the first row down over the second, then over the third.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(screen.touchHelper, "mCallback");
        // A layout pass binds view holders, so findViewHolderForAdapterPosition finds rows for
        // positions 0 and 1.
        layout(screen.recyclerView);
        assertTrue(callback.onMove(screen.recyclerView, screen.recyclerView.findViewHolderForAdapterPosition(0),
                screen.recyclerView.findViewHolderForAdapterPosition(1)));
        // A new layout after the first move lets position 1 hold the moved row before it is moved
        // again.
        layout(screen.recyclerView);
        assertTrue(callback.onMove(screen.recyclerView, screen.recyclerView.findViewHolderForAdapterPosition(1),
                screen.recyclerView.findViewHolderForAdapterPosition(2)));
        // With before = [A, B, C], moving 0 to 1 gives [B, A, C] and then 1 to 2 gives [B, C, A],
        // which is before[1], before[2], before[0].
        List<String> dragged = Arrays.asList(before.get(1), before.get(2), before.get(0));
        assertEquals(dragged, titles(screen.recyclerView));

        main.onBackPressed();
        PlaylistsFragment tab = find(main, PlaylistsFragment.class);
        // The progress bar going GONE marks the end of the tab's reload, so the row is only tapped
        // after it.
        waitFor(() -> tab.progressBar.getVisibility() == View.GONE);
        PlaylistFragment again = open(main, "Mix");
        // A newly opened screen reads the order again, so a match shows the dragged order was
        // saved and not only shown.
        assertEquals(dragged, titles(again.recyclerView));
    }

    @Test
    public void shuffleButtonPlaysThePlaylist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        playlist(context, "Mix", "Beta", "Delta");
        MainActivity main = launch();
        PlaylistFragment screen = open(main, "Mix");

        screen.getView().findViewById(R.id.img_shuffle).performClick();
        idle();
        // The playing list holds exactly the playlist's two songs, sorted because shuffle decides
        // their order.
        assertEquals(Arrays.asList("Beta", "Delta"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
        assertTrue(AppUtils.isShuffleEnabled(main));
        // The current song must be one of the playlist's songs, but which one depends on the
        // shuffle.
        assertTrue(Arrays.asList("Beta", "Delta").contains(AppUtils.loadCurrentSong(main).title));
    }
}
