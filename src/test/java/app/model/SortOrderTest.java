/*
 * Sorts small Song and Folder lists with Collections.sort and checks the order for values of the
 * static settings Song.sortMode, Song.sortDirection and Folder.sortOrder. Those settings are
 * static and shared, so each check sets them right before sorting. Inputs are passed in scrambled
 * orders so that a result cannot simply match the input order.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The orders the songs and folders lists sort by. */
@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {

    private static Song song(String title, String artist, long dateAdded, long playCount) {
        return new Song(dateAdded, title, "album", artist, "/music/" + title, 0, 0, 0, dateAdded, null, "audio/x-wav", playCount, false);
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        return titles;
    }

    /**
     * Sets the static mode and direction, then sorts a copy. Callers can pass songs in any order
     * and get their titles back in sorted order.
     */
    private static List<String> sorted(int mode, int direction, Song... songs) {
        Song.sortMode = mode;
        Song.sortDirection = direction;
        List<Song> list = new ArrayList<>(Arrays.asList(songs));
        Collections.sort(list);
        return titles(list);
    }

    @Test
    public void songsSortByTitleArtistDateAndPlayCount() {
        Song a = song("apple", "Zed", 300, 7);
        Song b = song("Banana", "amy", 100, 2);
        Song c = song("cherry", "Max", 200, 5);
        // Mode 1 sorts by title, 2 by artist and 3 by date added, and direction 1 ascends. Artists
        // amy, Max, Zed and dates 100, 200, 300 both give Banana, cherry, apple. The mixed-case
        // titles and artists sort by letter, not by case.
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), sorted(1, 1, c, a, b));
        assertEquals(Arrays.asList("cherry", "Banana", "apple"), sorted(1, 0, a, c, b));
        assertEquals(Arrays.asList("Banana", "cherry", "apple"), sorted(2, 1, a, b, c));
        // Direction 2 here, like direction 0 for modes 1 and 3, reverses the order.
        assertEquals(Arrays.asList("apple", "cherry", "Banana"), sorted(2, 2, b, a, c));
        assertEquals(Arrays.asList("Banana", "cherry", "apple"), sorted(3, 1, a, c, b));
        assertEquals(Arrays.asList("apple", "cherry", "Banana"), sorted(3, 0, b, c, a));
        // play count is ascending whatever the direction; other modes fall back to title ascending
        assertEquals(Arrays.asList("Banana", "cherry", "apple"), sorted(5, 0, a, b, c));
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), sorted(4, 0, c, b, a));
    }

    @Test
    public void songWithoutTitleComparesEqualInsteadOfThrowing() {
        // The statics are set here because an earlier test may have left them at any value.
        Song.sortMode = 1;
        Song.sortDirection = 1;
        assertEquals(0, song(null, "x", 1, 1).compareTo(song("b", "y", 2, 2)));
    }

    @Test
    public void foldersSortByTitleInEitherDirection() {
        Folder music = new Folder("Music", "/sdcard/Music", new ArrayList<Song>(), false, null);
        Folder alarms = new Folder("alarms", "/sdcard/Alarms", new ArrayList<Song>(), false, null);
        List<Folder> folders = new ArrayList<>(Arrays.asList(music, alarms));
        // Order 1 puts alarms before Music, so names compare without case; by code point, M would
        // come first. Order 2 reverses that.
        Folder.sortOrder = 1;
        Collections.sort(folders);
        assertEquals(alarms, folders.get(0));
        Folder.sortOrder = 2;
        Collections.sort(folders);
        assertEquals(music, folders.get(0));
    }
}
