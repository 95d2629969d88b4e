/*
 * Checks playlist membership kept by SongDao, against a media library of two WAV songs that setUp
 * writes to a temporary folder and indexes before each test. The test picks both songs out of
 * getAllSongs, opens one DAO, and runs its adding, listing and removing calls in a single
 * open/close span. It shows that a repeated add answers ADD_SONG_AVAILABLE, that a bulk add skips
 * a song the playlist already holds, and that removing a song from one playlist leaves it in
 * another.
 */
package app.db;

import static org.junit.Assert.assertEquals;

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

import app.host.MediaLibrary;
import app.host.WavWriter;
import app.media.util.MediaUtils;
import app.model.Song;

/** TABLE_PLAYLIST rows: adding a song twice, one song in two playlists, removing from one. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRowsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("music");
        WavWriter.write(new File(folder, "Alpha.wav"), 3000, "Alpha", "Artist A", "Album A", "Rock");
        WavWriter.write(new File(folder, "Beta.wav"), 4000, "Beta", "Artist B", "Album B", "Jazz");
        MediaLibrary.register(folder);
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    @Test
    public void removingASongTakesItOutOfThatPlaylistOnly() {
        List<Song> all = MediaUtils.getAllSongs(context);
        // The order getAllSongs returns is not relied on: whichever of the two songs is titled
        // Alpha is taken, and the other is Beta.
        Song alpha = all.get(0).title.equals("Alpha") ? all.get(0) : all.get(1);
        Song beta = all.get(0).title.equals("Alpha") ? all.get(1) : all.get(0);
        SongDao dao = new SongDao(context);
        dao.open();
        assertEquals("ADD_SONG_SUCCESS", dao.addSongToPlaylist(context, alpha, "Mix"));
        assertEquals("ADD_SONG_AVAILABLE", dao.addSongToPlaylist(context, alpha, "Mix"));
        assertEquals("ADD_SONG_SUCCESS", dao.addSongToPlaylist(context, alpha, "Chill"));
        // Alpha is already in Mix, so it still appears once in the list below, in the order Alpha,
        // Beta.
        dao.addSongsToPlaylist(context, Arrays.asList(alpha, beta), "Mix");
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(dao.getPlaylistSongs(context, "Mix")));

        // Alpha is in both Mix and Chill at this point, so the two checks below tell the playlists
        // apart.
        dao.removeFromPlaylist(context, alpha, "Mix");

        assertEquals(Arrays.asList("Beta"), titles(dao.getPlaylistSongs(context, "Mix")));
        assertEquals(Arrays.asList("Alpha"), titles(dao.getPlaylistSongs(context, "Chill")));
        dao.close();
    }
}
