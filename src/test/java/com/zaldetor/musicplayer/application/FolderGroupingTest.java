/*
 * Writes songs into nested directories under a temporary root (rock, rock/live, Jazz and old/rock)
 * and registers them. It then runs MyApplication.LoadSongsTask and reads MyApplication.getFolders.
 * The checks show that folders are kept apart by full path, so the two directories named rock stay
 * separate. A song whose file was deleted after registration is left out. Saving folder sort type
 * 2 and calling sortFolders orders the titles descending. MyApplication's static loading flags and
 * folder list are reset in setUp, because the wait loop and the getter read them.
 */
package com.zaldetor.musicplayer.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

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
import app.media.util.PreferenceUtils;
import app.model.Folder;
import app.model.Song;

/** MyApplication's folder list: one folder per directory holding songs, sorted by title. */
@RunWith(RobolectricTestRunner.class)
public class FolderGroupingTest {

    /**
     * A fresh root directory for each test, so only the songs written in setUp are registered.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("music");
        File rock = new File(root, "rock");
        File live = new File(rock, "live");
        File jazz = new File(root, "Jazz");
        // Creating live also creates its parent rock, so this one check covers three directories.
        assertTrue(live.mkdirs() && jazz.mkdirs());
        WavWriter.write(new File(rock, "Alpha.wav"), 3000, "Alpha", "Artist A", "Album A", "Rock");
        WavWriter.write(new File(rock, "Beta.wav"), 4000, "Beta", "Artist A", "Album A", "Rock");
        WavWriter.write(new File(live, "Omega.wav"), 3000, "Omega", "Artist A", "Album L", "Rock");
        WavWriter.write(new File(jazz, "Gamma.wav"), 5000, "Gamma", "Artist B", "Album B", "Jazz");
        WavWriter.write(new File(jazz, "Gone.wav"), 5000, "Gone", "Artist B", "Album B", "Jazz");
        // A second directory named "rock", elsewhere on the storage.
        File oldRock = new File(root, "old/rock");
        assertTrue(oldRock.mkdirs());
        WavWriter.write(new File(oldRock, "Delta.wav"), 3000, "Delta", "Artist C", "Album C", "Rock");
        MediaLibrary.register(root);
        // The file leaves the disk after the media library indexed it.
        assertTrue(new File(jazz, "Gone.wav").delete());
        // The wait loop ends on isLoaded, so the flags and the folder list must start empty.
        MyApplication.isLoaded = false;
        MyApplication.isLoading = false;
        MyApplication.folders = new ArrayList<>();
    }

    private static List<String> titles(List<Folder> folders) {
        List<String> titles = new ArrayList<>();
        // Each folder becomes title=[titles], with the titles sorted. Song order inside a folder
        // does not matter, but folder order does.
        for (Folder folder : folders) titles.add(folder.title + "=" + names(folder.songs));
        return titles;
    }

    private static List<String> names(List<Song> songs) {
        List<String> names = new ArrayList<>();
        for (Song song : songs) names.add(song.title);
        // A null comparator sorts by the Strings' natural order.
        names.sort(null);
        return names;
    }

    @Test
    public void songsAreGroupedByTheirDirectoryAndSortedByTitle() throws Exception {
        // The task runs on a pool thread. The loop polls isLoaded for up to 10 s and idles the
        // main looper each round, so AsyncTask's main-thread completion step can run.
        new MyApplication.LoadSongsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        long end = System.currentTimeMillis() + 10000;
        while (!MyApplication.isLoaded && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Folder> folders = MyApplication.getFolders();
        // Gone is missing because its file was deleted, and Jazz keeps only Gamma.
        assertEquals(Arrays.asList("Jazz=[Gamma]", "live=[Omega]", "rock=[Delta]", "rock=[Alpha, Beta]"), titles(folders));
        assertEquals(new File(root, "rock/live").getAbsolutePath(), folders.get(1).path);
        // Entries 2 and 3 share the title rock, and their paths tell them apart.
        assertEquals(new File(root, "old/rock").getAbsolutePath(), folders.get(2).path);
        assertEquals(new File(root, "rock").getAbsolutePath(), folders.get(3).path);

        PreferenceUtils.saveFolderSortType(context, 2);
        MyApplication.sortFolders(context);
        // Type 2 gives descending titles: rock, rock, live, Jazz.
        assertEquals(Arrays.asList("rock=[Delta]", "rock=[Alpha, Beta]", "live=[Omega]", "Jazz=[Gamma]"), titles(MyApplication.getFolders()));
    }
}
