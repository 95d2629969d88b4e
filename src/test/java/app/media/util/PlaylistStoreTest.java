/*
 * Checks how MediaUtils keeps playlists as one JSON string in preferences, under Robolectric.
 * Before each test, two tagged WAV files are written and registered with MediaLibrary. One test
 * covers names that are created and names that are refused. One checks that getPlaylists fills
 * songs added through SongDao in the order they were added and drops songs whose file is gone. One
 * checks that a stored string that is not JSON yields no playlists.
 */
package app.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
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

import app.db.SongDao;
import app.host.MediaLibrary;
import app.host.WavWriter;
import app.model.Category;
import app.model.Song;

/** The playlists JSON in preferences: createPlaylist and getPlaylists. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards, so files from one
     * test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("music");
        WavWriter.write(new File(folder, "Alpha.wav"), 3000, "Alpha", "Artist A", "Album A", "Rock");
        WavWriter.write(new File(folder, "Beta.wav"), 4000, "Beta", "Artist B", "Album B", "Jazz");
        MediaLibrary.register(folder);
    }

    private static List<String> names(List<Category> playlists) {
        List<String> names = new ArrayList<>();
        for (Category playlist : playlists) names.add(playlist.name);
        return names;
    }

    @Test
    public void createPlaylistAppendsToTheJsonAndRefusesAnExistingName() {
        // The name holds &, < and >. The check on the stored JSON below expects it inside quotes
        // exactly as typed.
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaUtils.createPlaylist(context, "Rock & <Roll>"));
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaUtils.createPlaylist(context, "Quiet"));
        assertEquals("PLAYLIST_EXISTS", MediaUtils.createPlaylist(context, "Quiet"));
        // Names are compared as typed: another case is another playlist.
        assertEquals("PLAYLIST_CREATE_SUCCESS", MediaUtils.createPlaylist(context, "quiet"));

        String json = PreferenceUtils.getPlaylistsJson(context);
        assertTrue(json, json.contains("\"Rock & <Roll>\""));
        assertEquals(Arrays.asList("Rock & <Roll>", "Quiet", "quiet"), names(MediaUtils.getPlaylists(context)));
    }

    @Test
    public void getPlaylistsFillsSongsInAddedOrderAndDropsGoneFiles() throws Exception {
        MediaUtils.createPlaylist(context, "Mix");
        MediaUtils.createPlaylist(context, "Empty");
        List<Song> all = MediaUtils.getAllSongs(context);
        // The order of getAllSongs is not assumed, so the two songs are picked out by title.
        Song alpha = all.get(0).title.equals("Alpha") ? all.get(0) : all.get(1);
        Song beta = all.get(0).title.equals("Alpha") ? all.get(1) : all.get(0);
        SongDao dao = new SongDao(context);
        dao.open();
        dao.addSongToPlaylist(context, beta, "Mix");
        // The pause keeps the two additions from sharing a timestamp. The expected order, Beta
        // before Alpha, is the order they were added, which is against title order.
        Thread.sleep(5);
        dao.addSongToPlaylist(context, alpha, "Mix");
        dao.close();

        List<Category> playlists = MediaUtils.getPlaylists(context);
        assertEquals(Arrays.asList("Mix", "Empty"), names(playlists));
        assertEquals(Arrays.asList("Beta", "Alpha"), Arrays.asList(playlists.get(0).songs.get(0).title, playlists.get(0).songs.get(1).title));
        assertEquals(0, playlists.get(1).songs.size());

        // Once Beta's file is deleted, the next getPlaylists leaves it out. The isInPlaylist check
        // shows the row was also removed from the database, not only skipped.
        assertTrue(new File(beta.path).delete());
        assertEquals(1, MediaUtils.getPlaylists(context).get(0).songs.size());
        dao.open();
        assertEquals(false, dao.isInPlaylist(beta, "Mix"));
        dao.close();
    }

    @Test
    public void unreadableJsonGivesNoPlaylists() {
        // The bad value is stored directly, without createPlaylist, to show that getPlaylists
        // returns an empty list instead of throwing.
        PreferenceUtils.savePlaylistsJson(context, "not json");
        assertEquals(0, MediaUtils.getPlaylists(context).size());
    }
}
