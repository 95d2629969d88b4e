/*
 * Checks the songs tab's sort dialog with Robolectric. Three WAV files with mixed-case titles and
 * artists and fixed modification times are written to a temporary folder and registered before
 * each test. MainActivity is then launched and its song list is read back from the tv_title texts.
 * Each test opens the dialog with btn_sort and clicks an entry. It then checks together that the
 * dialog closed, that SHARE_SORT_MODE and SHARE_SORT_DIRECTION hold the entry's numbers, and that
 * the list is reordered. A choice stored before launch must be applied on the first load and drawn
 * in the accent colour.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.host.MediaLibrary;
import app.host.Screen;
import app.host.WavWriter;

/** The songs tab and its sort dialog: the choice is stored, applied, and marked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SongsSortTest {

    /**
     * Each test gets a fresh directory, removed after it, so the three WAV files are the only
     * songs in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The mixed case (Banana, amy) makes the expected orders depend on ignoring case. A plain
        // String comparison would give Banana, apple, cherry for titles and Max, Zed, amy for
        // artists.
        File folder = tmp.newFolder("music");
        // added oldest to newest: apple, Banana, cherry
        WavWriter.write(new File(folder, "apple.wav"), 3000, "apple", "Zed", "A1", "Rock").setLastModified(1_000_000_000L);
        WavWriter.write(new File(folder, "Banana.wav"), 3000, "Banana", "amy", "A2", "Rock").setLastModified(2_000_000_000L);
        WavWriter.write(new File(folder, "cherry.wav"), 3000, "cherry", "Max", "A3", "Rock").setLastModified(3_000_000_000L);
        // Done last, after every file carries its modification time, because the created-time
        // orders below depend on those times.
        MediaLibrary.register(folder);
    }

    /**
     * Asking for the same name in MODE_PRIVATE returns the app's shared instance, so values the
     * app writes are visible here without reloading.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Polls for up to 5000 ms until exactly three title rows are bound, because the rows may
     * appear only after loading. On a timeout the rows seen so far become the failure message.
     */
    private static List<String> shownTitles(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.rvAllSong);
        assertTrue(String.valueOf(Screen.rowTexts(list, R.id.tv_title)),
                Screen.idleUntil(() -> Screen.rowTexts(list, R.id.tv_title).size() == 3, 5000));
        return Screen.rowTexts(list, R.id.tv_title);
    }

    /**
     * Idling the main looper lets the click's work run so the dialog is shown. The isShowing check
     * stops a dialog left over from an earlier open, now closed, from being returned.
     */
    private static Dialog openSortDialog(MainActivity main) {
        main.findViewById(R.id.btn_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Resolves the resource to the ARGB int that getCurrentTextColor returns, so both sides of the
     * comparison are the same kind of value.
     */
    private int color(int res) {
        return context.getResources().getColor(res);
    }

    /** Which of the six entries is drawn in the accent colour (all others white). */
    private void assertMarked(Dialog dialog, int markedId) {
        // Every entry is checked, not only the marked one, so a dialog that still highlights an
        // earlier choice also fails. The entry name labels the failing view.
        int[] ids = {R.id.tv_title_az, R.id.tv_title_za, R.id.tv_artist_az, R.id.tv_artist_za,
                R.id.tv_created_time_ascending, R.id.tv_created_time_descending};
        for (int id : ids) {
            assertEquals(context.getResources().getResourceEntryName(id),
                    color(id == markedId ? R.color.colorAccent : R.color.white),
                    ((TextView) dialog.findViewById(id)).getCurrentTextColor());
        }
    }

    @Test
    public void sortDialogChoiceIsStoredAndReordersTheList() throws Exception {
        // setup() takes the activity through create, start and resume, so the songs fragment and
        // its list exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // no stored choice: title A-Z, case ignored
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), shownTitles(main));
        Dialog dialog = openSortDialog(main);
        assertEquals("Title A-Z", ((TextView) dialog.findViewById(R.id.tv_title_az)).getText().toString());
        assertEquals("Artist Z-A", ((TextView) dialog.findViewById(R.id.tv_artist_za)).getText().toString());
        assertMarked(dialog, R.id.tv_title_az);

        dialog.findViewById(R.id.tv_artist_za).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The default 0 matches no entry, so a key that was never written fails here. Artist Z-A
        // stores mode 2 and direction 2. The table in the next test shows mode 1 is title, 2
        // artist and 3 created time, with direction 1 ascending and 2 descending.
        assertEquals(2, prefs().getInt("SHARE_SORT_MODE", 0));
        assertEquals(2, prefs().getInt("SHARE_SORT_DIRECTION", 0));
        // artists Zed, Max, amy
        assertEquals(Arrays.asList("apple", "cherry", "Banana"), shownTitles(main));
    }

    @Test
    public void eachDialogEntryStoresItsModeAndDirectionAndTheListFollows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first load, so the loop's first comparison is not made against a list that
        // is still filling.
        shownTitles(main);
        // Each row holds the id to click, then the expected mode, direction and title order. The
        // created-time rows click the btn_ views, while assertMarked reads the colour of the tv_
        // views. The last row returns to the default title A-Z. Worked example for artist A-Z:
        // amy, Max, Zed gives Banana, cherry, apple.
        Object[][] entries = {
                {R.id.tv_title_za, 1, 2, Arrays.asList("cherry", "Banana", "apple")},
                {R.id.tv_artist_az, 2, 1, Arrays.asList("Banana", "cherry", "apple")},
                {R.id.tv_artist_za, 2, 2, Arrays.asList("apple", "cherry", "Banana")},
                {R.id.btn_created_time_descending, 3, 2, Arrays.asList("cherry", "Banana", "apple")},
                {R.id.btn_created_time_ascending, 3, 1, Arrays.asList("apple", "Banana", "cherry")},
                {R.id.tv_title_az, 1, 1, Arrays.asList("apple", "Banana", "cherry")},
        };
        for (Object[] entry : entries) {
            // The entry name is passed to every assertion in the loop, so a failure names the row
            // that caused it.
            String name = context.getResources().getResourceEntryName((Integer) entry[0]);
            Dialog dialog = openSortDialog(main);
            dialog.findViewById((Integer) entry[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(name, dialog.isShowing());
            assertEquals(name, entry[1], prefs().getInt("SHARE_SORT_MODE", 0));
            assertEquals(name, entry[2], prefs().getInt("SHARE_SORT_DIRECTION", 0));
            assertEquals(name, entry[3], shownTitles(main));
        }
    }

    @Test
    public void storedSortIsAppliedWhenTheListLoadsAndMarkedInTheDialog() throws Exception {
        // newest added first
        prefs().edit().putInt("SHARE_SORT_MODE", 3).putInt("SHARE_SORT_DIRECTION", 2).commit();
        // The preferences were written with commit(), which is synchronous, so the first load
        // already sees mode 3 with direction 2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("cherry", "Banana", "apple"), shownTitles(main));
        Dialog dialog = openSortDialog(main);
        assertMarked(dialog, R.id.tv_created_time_descending);

        // Only the direction changes, from 2 to 1, and mode stays 3. The list flips to the oldest
        // file first.
        dialog.findViewById(R.id.btn_created_time_ascending).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), shownTitles(main));
        assertEquals(3, prefs().getInt("SHARE_SORT_MODE", 0));
        assertEquals(1, prefs().getInt("SHARE_SORT_DIRECTION", 0));
        // the next dialog marks the new choice
        assertMarked(openSortDialog(main), R.id.tv_created_time_ascending);
    }
}
