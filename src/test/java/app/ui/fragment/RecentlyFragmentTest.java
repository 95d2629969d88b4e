/*
 * Robolectric tests for the recently played screen. setUp writes twelve WAV files Song01 to Song12
 * into a temporary folder, registers it and launches MainActivity. Each play taps a row in the
 * songs tab and then runs, by hand, the ACTION_NOW_PLAY service intent that the tap queued. The
 * history screen is then checked against TABLE_RECENTLY, read straight from the database newest
 * first, so the list and the stored rows can be compared.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.SongDbHelper;
import app.host.MediaLibrary;
import app.host.Screen;
import app.host.WavWriter;

/**
 * Recently played: what SongService records when it plays a song, shown newest first, cut to the
 * history size set in the settings, and cleared of songs whose file is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyFragmentTest {

    /**
     * JUnit creates a new directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File folder;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = tmp.newFolder("music");
        for (int i = 1; i <= 12; i++) {
            // Two-digit numbers give Song01 to Song12, so the titles sort in number order.
            String name = String.format("Song%02d", i);
            WavWriter.write(new File(folder, name + ".wav"), 2000, name, "Artist", "Album", "Rock");
        }
        // Registered before launch so the songs tab finds all twelve files.
        MediaLibrary.register(folder);
        activity = Screen.launch();
    }

    /** Taps the row in the songs tab and lets SongService play what the tap asked for. */
    private void play(RecyclerView songs, int position) throws InterruptedException {
        Screen.tap(songs, position);
        // The service does not run by itself here, so the intent the tap queued is taken and run
        // in place of a real start.
        Screen.runService(Screen.nextServiceIntent("ACTION_NOW_PLAY"));
        // Keeps plays a few milliseconds apart, since the history order rests on TIME_ADD_TO_DB.
        Thread.sleep(5);
    }

    private RecyclerView openHistory(int count) {
        activity.findViewById(R.id.layoutNavHistory).performClick();
        Screen.idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        assertTrue(shown instanceof RecentlyFragment);
        // Waits until the fragment has a view and its list holds count rows, then returns that
        // list.
        return Screen.loaded(() -> shown.getView() != null,
                () -> (RecyclerView) shown.getView().findViewById(R.id.recycler_view), count);
    }

    private List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads each row by adapter position through Screen.row, not by scanning the attached
            // children.
            titles.add(((TextView) Screen.row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private List<String> historyRows() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new SongDbHelper(app).getReadableDatabase();
        // Reads the table newest first, the same order the screen is expected to show.
        try (Cursor c = db.rawQuery("SELECT SONG_TITLE FROM TABLE_RECENTLY ORDER BY TIME_ADD_TO_DB DESC", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    @Test
    public void historyListsThePlayedSongsOnceEachNewestFirst() throws Exception {
        RecyclerView songs = Screen.songsTab(activity, 12);
        // Plays positions 0, 2, 5, then 0 again: Song01, Song03, Song06, Song01.
        play(songs, 0);
        play(songs, 2);
        play(songs, 5);
        play(songs, 0);

        RecyclerView history = openHistory(3);
        // The replayed Song01 shows once and moves to the top, so three rows remain: Song01,
        // Song06, Song03.
        assertEquals(List.of("Song01", "Song06", "Song03"), titles(history));
    }

    @Test
    public void historySizeSetInSettingsCutsTheOldestSongs() throws Exception {
        RecyclerView songs = Screen.songsTab(activity, 12);
        for (int i = 0; i < 12; i++) {
            play(songs, i);
        }

        activity.findViewById(R.id.layoutNavSetting).performClick();
        Screen.idle();
        SeekBar seekBar = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout).getView().findViewById(R.id.seek_bar);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly, as
        // when a real drag ends.
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Screen.idle();
        // Going back leaves the settings so the history opens from the usual screen.
        activity.onBackPressed();
        Screen.idle();

        RecyclerView history = openHistory(10);
        assertEquals("Song12", titles(history).get(0));
        // With the lowest setting, ten rows are kept: Song12, the newest, down to Song03; Song01
        // and Song02 are cut.
        assertEquals("Song03", titles(history).get(9));
        assertEquals(10, historyRows().size());
        // The cut is also made in the table, not only in what the screen shows.
        assertEquals("Song03", historyRows().get(9));
    }

    @Test
    public void aSongWhoseFileIsGoneIsClearedFromHistory() throws Exception {
        RecyclerView songs = Screen.songsTab(activity, 12);
        play(songs, 0);
        play(songs, 1);
        play(songs, 2);
        // Song02's file is deleted after it was played, while its history row still exists.
        new File(folder, "Song02.wav").delete();

        RecyclerView history = openHistory(2);
        assertEquals(List.of("Song03", "Song01"), titles(history));
        // Opening the history drops Song02 from both the list and the table, leaving Song03 and
        // Song01 newest first.
        assertEquals(List.of("Song03", "Song01"), historyRows());
    }
}
