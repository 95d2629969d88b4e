/*
 * Robolectric tests for the favorites tab. Before each test, four WAV songs with distinct titles
 * are written, the folder is registered as the media library and the activity is launched.
 * Favorites are toggled through the song menu's favorite button, both from the songs tab and from
 * the favorites tab. The tests then check the favorites list order, the queue that a tap plays,
 * and the favorite table in the app's database.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.SongDbHelper;
import app.host.MediaLibrary;
import app.host.Screen;
import app.host.WavWriter;
import app.model.Song;
import app.ui.util2.AppUtils;

/** The favorites tab: what the song menu's favorite action adds, in the order it was added. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteFragment2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File folder;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = tmp.newFolder("music");
        for (String name : new String[]{"Alpha", "Bravo", "Charlie", "Delta"}) {
            // Each file gets its own title and artist but shares the album and genre, so the songs
            // differ only by title and artist.
            WavWriter.write(new File(folder, name + ".wav"), 3000, name, "Artist " + name, "Album", "Rock");
        }
        MediaLibrary.register(folder);
        activity = Screen.launch();
    }

    /**
     * Keeps the adapter's order unsorted, because these tests check that favorites appear in the
     * order they were added.
     */
    private List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) Screen.row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The same menu button adds or removes a favorite. The sheet is dismissed by hand before
     * idling, so the next menu opens on a fresh sheet.
     */
    private void toggleFavorite(RecyclerView list, int position) {
        Dialog sheet = Screen.openMenu(list, position);
        sheet.findViewById(R.id.btn_favorite).performClick();
        sheet.dismiss();
        Screen.idle();
    }

    @Test
    public void favoritesTabListsTheFavoritesInTheOrderAddedAndPlaysThem() {
        RecyclerView songs = Screen.songsTab(activity, 4);
        // Rows 3, 0 and 2 of the four-song tab are Delta, Alpha and Charlie, and the favorites
        // list keeps that order.
        toggleFavorite(songs, 3);
        toggleFavorite(songs, 0);
        toggleFavorite(songs, 2);

        RecyclerView favorites = Screen.list(activity, R.id.rvFavorite, 3);
        assertEquals(List.of("Delta", "Alpha", "Charlie"), titles(favorites));

        // taking one off from the favorites tab's own menu
        toggleFavorite(favorites, 1);
        // Removing row 1, Alpha, leaves the other two favorites in their order.
        favorites = Screen.list(activity, R.id.rvFavorite, 2);
        assertEquals(List.of("Delta", "Charlie"), titles(favorites));

        // a tap plays the favorites as the queue
        Screen.tap(favorites, 1);
        // Tapping row 1, Charlie, makes the favorites list the playing list in its shown order,
        // with the playing index at 1.
        List<String> queue = new ArrayList<>();
        for (Song song : AppUtils.loadPlayingList(app)) {
            queue.add(song.title);
        }
        assertEquals(List.of("Delta", "Charlie"), queue);
        assertEquals(1, AppUtils.getPlayingIndex(app));
    }

    @Test
    public void aFavoriteWhoseFileIsGoneLeavesTheList() {
        RecyclerView songs = Screen.songsTab(activity, 4);
        // Makes Bravo and Charlie favorites.
        toggleFavorite(songs, 1);
        toggleFavorite(songs, 2);
        Screen.list(activity, R.id.rvFavorite, 2);

        // the file is removed outside the app; the next time the app is opened the favorite is gone
        new File(folder, "Bravo.wav").delete();
        // A new activity stands for the next time the app opens. Bravo's file is gone, so Bravo is
        // dropped from the list and its row is deleted from TABLE_FAVORITE rather than only
        // hidden.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView favorites = Screen.list(activity, R.id.rvFavorite, 1);
        assertEquals(List.of("Charlie"), titles(favorites));
        // The database is closed in the finally block, so it is released even when the count
        // assertion fails.
        SQLiteDatabase db = new SongDbHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT SONG_TITLE FROM TABLE_FAVORITE", null)) {
            assertEquals(1, c.getCount());
        } finally {
            db.close();
        }
    }
}
