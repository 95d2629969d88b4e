/*
 * Robolectric tests for the playlists tab: creating playlists from the tab and renaming, deleting
 * and playing them from a row's sheet. These tests and PlaylistFragmentTest share the
 * package-level helpers storedNames, rows and playlist. Expected values come from two sources:
 * stored names from MediaUtils.getPlaylists and playlist contents from TABLE_PLAYLIST queried
 * directly. The screen is then checked against these with waitFor, because the tab's list updates
 * after the stored data does. Dialogs are read through ShadowDialog.getLatestDialog, and toasts
 * through ShadowToast.
 */
package app.ui.fragment;

import static app.host.Screen.find;
import static app.host.Screen.idle;
import static app.host.Screen.launch;
import static app.host.Screen.row;
import static app.host.Screen.titles;
import static app.host.Screen.waitFor;
import static app.ui.fragment.AlbumsFragmentTest.sorted;
import static app.ui.fragment.AlbumsFragmentTest.titlesOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.SongDao;
import app.db.SongDbHelper;
import app.host.Screen;
import app.media.util.MediaUtils;
import app.model.Category;
import app.model.Song;
import app.ui.util2.AppUtils;

/** The playlists tab: create, rename, delete, and the playlist sheet's play actions. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsFragmentTest {

    /**
     * JUnit creates a new directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The library is registered before each test body launches the activity or seeds
        // playlists.
        Screen.registerLibrary(tmp.newFolder("music"));
    }

    /** The playlist names stored in preferences, in stored order. */
    static List<String> storedNames(Context context) {
        List<String> names = new ArrayList<>();
        // Keeps the order MediaUtils.getPlaylists returns, so tests can check that a rename keeps
        // the playlist's place.
        for (Category category : MediaUtils.getPlaylists(context)) names.add(category.name);
        return names;
    }

    /** The song titles TABLE_PLAYLIST holds for name. */
    static List<String> rows(Context context, String name) {
        List<String> titles = new ArrayList<>();
        // A new helper and database are opened on each call and closed before returning; the
        // cursor is closed by try-with-resources.
        SQLiteDatabase db = new SongDbHelper(context).getReadableDatabase();
        // The name is bound as a parameter. ORDER BY ID gives insertion order, so the song added
        // first comes first.
        try (Cursor c = db.rawQuery("SELECT SONG_TITLE FROM TABLE_PLAYLIST WHERE PLAYLIST_NAME=? ORDER BY ID", new String[]{name})) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        db.close();
        return titles;
    }

    /** Creates playlist name holding the songs with the given titles, added one at a time. */
    static void playlist(Context context, String name, String... titles) {
        // Fails the calling test at once unless creation returns PLAYLIST_CREATE_SUCCESS, so a
        // clash with an existing name is caught here.
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaUtils.createPlaylist(context, name));
        SongDao dao = new SongDao(context);
        dao.open();
        for (String title : titles) {
            // All songs are scanned once per title. A title with no match adds nothing, and a
            // title shared by several songs adds each of them.
            for (Song song : MediaUtils.getAllSongs(context)) {
                // Each add must return ADD_SONG_SUCCESS, so adding the same song twice to one
                // playlist is not something this helper can do quietly.
                if (song.title.equals(title)) assertEquals("ADD_SONG_SUCCESS", dao.addSongToPlaylist(context, song, name));
            }
        }
        dao.close();
    }

    /**
     * The create and rename dialogs share the edtRename field and tvRenameOk button, so one helper
     * serves both.
     */
    private static void typeAndOk(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edtRename)).setText(text);
        dialog.findViewById(R.id.tvRenameOk).performClick();
        idle();
    }

    @Test
    public void createPlaylistFromTheTab() throws Exception {
        MainActivity main = launch();
        PlaylistsFragment tab = find(main, PlaylistsFragment.class);
        // With no playlists stored, the tab must show its empty layout before the first create.
        waitFor(() -> tab.emptyLayout.getVisibility() == android.view.View.VISIBLE);

        tab.createButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The suggested name counts the existing playlists: "Playlist 1" with none, and "Playlist
        // 2" after one exists.
        assertEquals("Playlist 1", ((EditText) dialog.findViewById(R.id.edtRename)).getText().toString());
        // Leading and trailing spaces are trimmed, so "  Road trip " is stored as "Road trip".
        typeAndOk(dialog, "  Road trip ");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Road trip"), storedNames(main));
        waitFor(() -> tab.playlists.size() == 1);
        assertEquals(Arrays.asList("Road trip"), titles(tab.playlistList));
        assertEquals(android.view.View.GONE, tab.emptyLayout.getVisibility());

        tab.createButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Playlist 2", ((EditText) dialog.findViewById(R.id.edtRename)).getText().toString());
        // Typing an existing name shows the playlist_exits toast and leaves the dialog open for
        // another try.
        typeAndOk(dialog, "Road trip");
        assertEquals(main.getString(R.string.playlist_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A name of only spaces is rejected as blank, since it is empty after trimming.
        typeAndOk(dialog, "   ");
        assertEquals(main.getString(R.string.name_cannot_blank), ShadowToast.getTextOfLatestToast());
        // Neither rejected name was stored.
        assertEquals(Arrays.asList("Road trip"), storedNames(main));
    }

    @Test
    public void renameAndDeleteFromThePlaylistSheet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        playlist(context, "Mix", "Alpha", "Gamma");
        playlist(context, "Chill", "Beta");
        MainActivity main = launch();
        PlaylistsFragment tab = find(main, PlaylistsFragment.class);
        waitFor(() -> tab.playlists.size() == 2);
        // The row's subtitle counts the playlist's songs: Mix was seeded with two.
        assertEquals("2 Songs", ((TextView) row(tab.playlistList, "Mix").itemView.findViewById(R.id.tv_content)).getText().toString());

        row(tab.playlistList, "Mix").itemView.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutRenameDialogAlbum).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("Mix", ((EditText) rename.findViewById(R.id.edtRename)).getText().toString());
        // Renaming to an existing name is rejected like a duplicate create, and the dialog stays
        // open.
        typeAndOk(rename, "Chill");
        assertEquals(main.getString(R.string.playlist_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        typeAndOk(rename, "Party");
        assertFalse(rename.isShowing());
        // The new name keeps Mix's place in stored order.
        assertEquals(Arrays.asList("Party", "Chill"), storedNames(main));
        // The songs move to the new name, and no rows remain under Mix.
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(main, "Party"));
        assertEquals(Arrays.asList(), rows(main, "Mix"));
        waitFor(() -> titles(tab.playlistList).contains("Party"));

        // The adapter's recorded click time is cleared before the next row tap, so the tap is not
        // timed against the previous one.
        tab.adapter.lastClickTime = 0;
        row(tab.playlistList, "Party").itemView.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutDeleteDialogAlbum).performClick();
        // Delete needs a second confirmation click in its own dialog before anything is removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        idle();
        assertEquals(Arrays.asList("Chill"), storedNames(main));
        assertEquals(Arrays.asList(), rows(main, "Party"));
        // Only the deleted playlist's rows go; Chill's row is unchanged.
        assertEquals(Arrays.asList("Beta"), rows(main, "Chill"));
        waitFor(() -> tab.playlists.size() == 1);
        assertEquals(Arrays.asList("Chill"), titles(tab.playlistList));
    }

    @Test
    public void playlistSheetShufflesQueuesAndPlaysNext() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        playlist(context, "Mix", "Alpha", "Gamma");
        playlist(context, "Chill", "Delta");
        MainActivity main = launch();
        PlaylistsFragment tab = find(main, PlaylistsFragment.class);
        waitFor(() -> tab.playlists.size() == 2);

        row(tab.playlistList, "Mix").itemView.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutShuffleDialogAlbum).performClick();
        idle();
        // Shuffle puts exactly Mix's two songs in the playing list, sorted because their order is
        // random.
        assertEquals(Arrays.asList("Alpha", "Gamma"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
        assertTrue(AppUtils.isShuffleEnabled(main));
        // The current song is remembered here so that the play-next and queue steps can be checked
        // against it.
        String current = AppUtils.loadCurrentSong(main).title;

        tab.adapter.lastClickTime = 0;
        row(tab.playlistList, "Chill").itemView.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutPlayNextDialogAlbum).performClick();
        idle();
        List<String> queue = titlesOf(AppUtils.loadPlayingList(main));
        // Play next puts Chill's only song directly after the current song, wherever that stands
        // in the queue.
        assertEquals("Delta", queue.get(queue.indexOf(current) + 1));

        tab.adapter.lastClickTime = 0;
        // Reduces the playing list to just the current song, which is Alpha or Gamma, before
        // adding Mix to the queue.
        AppUtils.saveSongList(main, new ArrayList<>(Arrays.asList(AppUtils.loadCurrentSong(main))));
        row(tab.playlistList, "Mix").itemView.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutQueueDialogAlbum).performClick();
        idle();
        // Starting from [current], adding Mix's Alpha and Gamma leaves exactly two entries, so the
        // song already in the queue is not added twice.
        assertEquals(Arrays.asList("Alpha", "Gamma"), sorted(titlesOf(AppUtils.loadPlayingList(main))));
        // Adding to the queue leaves the current song as it was.
        assertEquals(current, AppUtils.loadCurrentSong(main).title);
    }
}
