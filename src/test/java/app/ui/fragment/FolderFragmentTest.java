/*
 * Drives the folders screen, opened from the home drawer, and checks it against a library in which
 * the tests expect the folders jazz, pop and rock. Each test launches MainActivity and opens the
 * screen through openFolders. It then taps rows, a row's more button or the sort button. The
 * result is read back from the fragment's views, the saved playing list or the stored sort
 * preference. Opening a folder puts a SongFolderFragment into the folder screen's fragmentFolder
 * container and hides the sort button. Back or the close button removes it and brings the sort
 * button back.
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.host.Screen;
import app.media.util.PreferenceUtils;
import app.ui.util2.AppUtils;

/** The folders screen (drawer "Folder"): folder list, a folder's songs, going back, the sheet. */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Music root made fresh for each test; the folder path the song screen must show is built from
     * it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("music");
        // Done in setUp so that the library is registered before any test calls launch().
        Screen.registerLibrary(root);
    }

    /**
     * Taps the drawer's Folder row on the home fragment, lets the main looper run and takes the
     * fragment now on top. It then waits until three folders are loaded, so tests that read the
     * list right after it do not see it half filled.
     */
    private static FolderFragment openFolders(MainActivity main) throws Exception {
        HomeFragment home = find(main, HomeFragment.class);
        home.getView().findViewById(R.id.layoutNavFolder).performClick();
        idle();
        FolderFragment folders = (FolderFragment) top(main);
        waitFor(() -> folders.folders.size() == 3);
        return folders;
    }

    @Test
    public void openingAFolderShowsItsSongsAndBackClosesIt() throws Exception {
        MainActivity main = launch();
        FolderFragment folders = openFolders(main);
        assertEquals(Arrays.asList("jazz", "pop", "rock"), titles(folders.recyclerView, R.id.tvTitleFolderAdapter));
        assertEquals(View.VISIBLE, folders.sortButton.getVisibility());

        // row finds the list item whose tvTitleFolderAdapter text is rock; tapping it opens the
        // folder inside FolderFragment's child fragment manager rather than as a new top screen.
        row(folders.recyclerView, R.id.tvTitleFolderAdapter, "rock").itemView.performClick();
        idle();
        SongFolderFragment songs = (SongFolderFragment) folders.getChildFragmentManager().findFragmentById(R.id.fragmentFolder);
        assertEquals(new File(root, "rock").getAbsolutePath(),
                ((TextView) songs.getView().findViewById(R.id.tv_folder_name)).getText().toString());
        // Sorted first because this test does not fix the order of the folder's songs.
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(titles(songs.recyclerView)));
        assertEquals(View.GONE, folders.sortButton.getVisibility());

        // Back must close only the child song list: FolderFragment stays on top and the sort
        // button shows again.
        main.onBackPressed();
        idle();
        assertEquals(null, folders.getChildFragmentManager().findFragmentById(R.id.fragmentFolder));
        assertEquals(View.VISIBLE, folders.sortButton.getVisibility());
        assertSame(folders, top(main));

        // The folder screen's own close button does the same.
        row(folders.recyclerView, R.id.tvTitleFolderAdapter, "pop").itemView.performClick();
        idle();
        SongFolderFragment pop = (SongFolderFragment) folders.getChildFragmentManager().findFragmentById(R.id.fragmentFolder);
        assertEquals(Arrays.asList("Delta"), titles(pop.recyclerView));
        pop.getView().findViewById(R.id.btn_hide).performClick();
        idle();
        assertEquals(null, folders.getChildFragmentManager().findFragmentById(R.id.fragmentFolder));
        assertEquals(View.VISIBLE, folders.sortButton.getVisibility());
    }

    @Test
    public void folderSheetShufflesAndQueuesTheFolder() throws Exception {
        MainActivity main = launch();
        FolderFragment folders = openFolders(main);

        // Opens the row's action sheet, which the test then takes as the latest dialog Robolectric
        // tracked.
        row(folders.recyclerView, R.id.tvTitleFolderAdapter, "jazz").itemView.findViewById(R.id.btn_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("jazz", ((TextView) sheet.findViewById(R.id.tvTitleDialogAlbum)).getText().toString());
        sheet.findViewById(R.id.layoutShuffleDialogAlbum).performClick();
        idle();
        // Shuffling jazz replaces the playing list with that folder's one song, Gamma, and turns
        // shuffle on.
        assertEquals(Arrays.asList("Gamma"), titlesOf(AppUtils.loadPlayingList(main)));
        assertTrue(AppUtils.isShuffleEnabled(main));

        // lastClickTime is put back to 0 before the second more-button tap, so the value left by
        // the jazz tap does not carry over to the rock tap.
        folders.adapter.lastClickTime = 0;
        row(folders.recyclerView, R.id.tvTitleFolderAdapter, "rock").itemView.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutQueueDialogAlbum).performClick();
        idle();
        // Queueing rock keeps Gamma first and adds Alpha and Beta after it; the sorted check shows
        // each title exactly once.
        assertEquals("Gamma", titlesOf(AppUtils.loadPlayingList(main)).get(0));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
    }

    @Test
    public void sortMenuOrdersFoldersZToA() throws Exception {
        MainActivity main = launch();
        FolderFragment folders = openFolders(main);

        folders.sortButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_za).performClick();
        idle();

        assertEquals(Arrays.asList("rock", "pop", "jazz"), titles(folders.recyclerView, R.id.tvTitleFolderAdapter));
        // The Z-to-A choice is stored as folder sort type 2.
        assertEquals(2, PreferenceUtils.getFolderSortType(main));
    }
}
