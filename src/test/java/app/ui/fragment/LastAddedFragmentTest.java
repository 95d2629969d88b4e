/*
 * Writes twelve songs with staggered modification times and launches MainActivity with storage
 * permissions granted. It then shows LastAddedFragment through replaceFragmentWithAnim. The test
 * reads the first ten rows' titles and expects the newest ten in newest-first order. It then taps
 * shuffle and checks the playing list, the shuffle flag and the current song.
 */
package app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.host.MediaLibrary;
import app.host.Screen;
import app.host.WavWriter;
import app.model.Song;
import app.ui.util2.AppUtils;

/** Last added: the ten songs added to the library last, newest first; its shuffle plays them. */
@RunWith(RobolectricTestRunner.class)
public class LastAddedFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File folder = tmp.newFolder("music");
        // Base time in epoch milliseconds; song i is stamped i minutes before it, so Song01 is one
        // minute before and Song12 twelve minutes before.
        long day = 1_700_000_000_000L;
        // added in the order Song12 (oldest) ... Song01 (newest)
        for (int i = 1; i <= 12; i++) {
            String name = String.format("Song%02d", i);
            File file = WavWriter.write(new File(folder, name + ".wav"), 2000, name, "Artist", "Album", "Rock");
            // With i from 1 to 12 the times step back by 60000 ms each, so Song11 and Song12 are
            // the two oldest and fall outside the ten newest.
            file.setLastModified(day - i * 60_000L);
        }
        MediaLibrary.register(folder);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listsTheTenNewestSongsNewestFirstAndShufflesThem() {
        LastAddedFragment fragment = new LastAddedFragment();
        activity.replaceFragmentWithAnim(fragment);
        Screen.idle();
        // Waits until the fragment has a view, then returns its recycler_view.
        RecyclerView list = Screen.loaded(() -> fragment.getView() != null,
                () -> (RecyclerView) fragment.getView().findViewById(R.id.recycler_view), 10);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            titles.add(((TextView) Screen.row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(List.of("Song01", "Song02", "Song03", "Song04", "Song05", "Song06", "Song07", "Song08",
                "Song09", "Song10"), titles);

        fragment.getView().findViewById(R.id.img_shuffle).performClick();
        Screen.idle();
        // A set, because shuffle order is not fixed: the queued titles must equal the ten shown,
        // no more and no fewer.
        HashSet<String> queued = new HashSet<>();
        for (Song song : AppUtils.loadPlayingList(app)) {
            queued.add(song.title);
        }
        assertEquals(new HashSet<>(titles), queued);
        assertTrue(AppUtils.isShuffleEnabled(app));
        // The song the shuffle makes current must be one of those ten.
        assertTrue(queued.contains(AppUtils.loadCurrentSong(app).title));
    }
}
