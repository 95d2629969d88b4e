/*
 * Robolectric tests for the search screen opened from home. setUp writes three WAV files whose
 * file names differ from their title tags, and registers the folder. The expected rows match the
 * file names ("Hello World", not "Hello"), so the screen shows names taken from the files.
 * openSearch opens the screen without idling the main looper, so the songs load has started but
 * not arrived, and shows polls until the list matches.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.host.MediaLibrary;
import app.host.Screen;
import app.host.WavWriter;

/** The search screen opened from home: title matching as the user types. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * JUnit creates a new directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("music");
        // "Hello World" and "LOVE Me" both contain "lo" once case is ignored; "Other Tune" does
        // not, and only it contains "tune".
        WavWriter.write(new File(folder, "Hello World.wav"), 3000, "Hello", "Ann", "A1", "Rock");
        WavWriter.write(new File(folder, "LOVE Me.wav"), 3000, "Love", "Bob", "A2", "Pop");
        WavWriter.write(new File(folder, "Other Tune.wav"), 3000, "Other", "Cy", "A3", "Jazz");
        MediaLibrary.register(folder);
    }

    private static MainActivity openSearch() {
        MainActivity main = Screen.launch();
        main.findViewById(R.id.imgSearchHome).performClick();
        // the search screen is built and starts loading; its result waits for the main looper
        main.getSupportFragmentManager().executePendingTransactions();
        // Fails at once if the search button did not put SearchFragment on top.
        assertTrue(Screen.top(main) instanceof SearchFragment);
        return main;
    }

    private static View noSongText(MainActivity main) {
        return Screen.top(main).getView().findViewById(R.id.tvNoSong);
    }

    private static boolean shows(MainActivity main, String... titles) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.rvSearch);
        // Polls, with a limit of 5000, until the tv_title texts equal the given titles in order;
        // an empty argument list waits for an empty list.
        return Screen.idleUntil(() -> Screen.rowTexts(list, R.id.tv_title).equals(Arrays.asList(titles)), 5000);
    }

    @Test
    public void searchFromHomeMatchesTitlesIgnoringCaseAsTheUserTypes() throws Exception {
        MainActivity main = openSearch();
        assertTrue(shows(main, "Hello World", "LOVE Me", "Other Tune"));
        EditText input = main.findViewById(R.id.edtSearch);

        input.setText("lo");
        // "lo" matches the upper-case "LO" in "LOVE Me", so matching ignores case.
        assertTrue(shows(main, "Hello World", "LOVE Me"));
        // The no-song text stays hidden while at least one song matches.
        assertEquals(View.GONE, noSongText(main).getVisibility());
        // a long press on a result puts the keyboard away
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(input, 0);
        Screen.row(main.findViewById(R.id.rvSearch), 0).performLongClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        input.setText("zzz");
        // No title contains "zzz", so the list empties and the no-song text shows.
        assertTrue(shows(main));
        assertEquals(View.VISIBLE, noSongText(main).getVisibility());

        // the cancel button clears the text, and every song comes back
        main.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", input.getText().toString());
        assertTrue(shows(main, "Hello World", "LOVE Me", "Other Tune"));

        main.onBackPressed();
        // Lets the back press's fragment change run before the top fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.top(main) instanceof HomeFragment);
    }

    @Test
    public void textTypedWhileTheSongsLoadIsAppliedWhenTheyArrive() throws Exception {
        MainActivity main = openSearch();
        // the load has started but its result is not yet on the main thread
        EditText input = main.findViewById(R.id.edtSearch);
        input.setText("tune");
        // The text is typed before the songs arrive, so filteredSongs is still empty at this
        // point.
        assertEquals(Collections.emptyList(), ((SearchFragment) Screen.top(main)).filteredSongs);
        // Once the load arrives, the text already typed filters it, leaving only "Other Tune".
        assertTrue(shows(main, "Other Tune"));
    }
}
