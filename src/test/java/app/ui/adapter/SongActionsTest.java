/*
 * Drives MainActivity's songs tab through Screen helpers against four generated WAV files and
 * reads back what each row action changed. The saved queue and index come from AppUtils
 * preferences, table rows from SongDbHelper's database, and library ids from the MediaStore
 * provider. Playback comes from the Robolectric shadow of SongService.mediaPlayer. Tests that play
 * start the service with the intent the action sent, then send ACTION_NEXT_SONG straight to
 * onStartCommand to see which library item plays next.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.service.SongService;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.db.SongDbHelper;
import app.host.MediaLibrary;
import app.host.Screen;
import app.host.WavWriter;
import app.model.Song;
import app.ui.fragment.SongDetailFragment;
import app.ui.util2.AppUtils;

/**
 * The actions of a song row's menu in the songs tab, run as a user runs them: tap the row's more
 * button, tap the action, and read what it changed (the queue and index SongService plays, the
 * app's database, the media library and files, the intents it sends).
 */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File folder;
    /**
     * The cut test replaces this activity with a new one after adding a file.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The files are written and registered before the activity launches, so the tab loads all
        // four. Every test relies on rows 0 to 3 showing Alpha, Bravo, Charlie and Delta.
        folder = tmp.newFolder("music");
        WavWriter.write(new File(folder, "Alpha.wav"), 3000, "Alpha", "Artist A", "Album A", "Rock");
        WavWriter.write(new File(folder, "Bravo.wav"), 3000, "Bravo", "Artist B", "Album B", "Jazz");
        WavWriter.write(new File(folder, "Charlie.wav"), 3000, "Charlie", "Artist C", "Album C", "Pop");
        WavWriter.write(new File(folder, "Delta.wav"), 3000, "Delta", "Artist D", "Album D", "Rock");
        MediaLibrary.register(folder);
        activity = Screen.launch();
    }

    // ------------------------------------------------------------------ helpers

    private RecyclerView songs(int count) {
        return Screen.songsTab(activity, count);
    }

    private SongService runService(Intent intent) {
        return Screen.runService(intent);
    }

    private Intent nextServiceIntent(String action) {
        return Screen.nextServiceIntent(action);
    }

    private String path(String name) {
        // Absolute path of a generated file. This is the form in which the queue, the app tables
        // and MediaStore's DATA column are compared.
        return new File(folder, name + ".wav").getAbsolutePath();
    }

    private List<String> queuePaths() {
        List<String> paths = new ArrayList<>();
        // Reads the queue as AppUtils saved it, not from any list held in memory.
        for (Song song : AppUtils.loadPlayingList(app)) {
            paths.add(song.path);
        }
        return paths;
    }

    private List<String> paths(String... names) {
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(path(name));
        }
        return paths;
    }

    private long mediaId(String path) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            // Returns -1 when no MediaStore row has that path; the delete test checks for that.
            // After a rename, the same id is expected at the new path.
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private int rows(String table, String path) {
        // The table name is joined into the SQL, so only the fixed table names used here are
        // passed. A new helper per call, closed in finally after the cursor, leaves no database
        // handle open between checks.
        SQLiteDatabase db = new SongDbHelper(app).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE SONG_PATH=?", new String[]{path})) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    /** What the service's player was given to play. */
    private String playing() {
        // The shadow returns a data source object, and its private dataSource field holds what the
        // player was given. It is compared with sourceOf.
        return ReflectionHelpers.getField(shadowOf(SongService.mediaPlayer).getDataSource(), "dataSource");
    }

    private String sourceOf(String name) {
        // The player is expected to get content URIs rather than file paths, so the expected value
        // is EXTERNAL_CONTENT_URI plus the song's MediaStore id.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId(path(name))).toString();
    }

    /** The user's choice on the system screen that lets the app modify system settings. */
    private void writeSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the WRITE_SETTINGS app-op for this app's uid and package on the shadow
        // AppOpsManager. MODE_ERRORED acts as the user refusing and MODE_ALLOWED as granting.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private Fragment shownFragment() {
        // Pending main-looper work runs first, so a fragment transaction started by the action has
        // been committed before R.id.myLayout is read.
        Screen.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    // ------------------------------------------------------------------ play

    @Test
    public void tappingASongSavesTheListAndIndexThatTheServicePlays() {
        RecyclerView list = songs(4);
        // row 1 is the row that also holds an ad
        Screen.tap(list, 1);

        // Tapping saves the whole list in display order as the queue and the tapped position as
        // the index: Bravo at 1.
        assertEquals(paths("Alpha", "Bravo", "Charlie", "Delta"), queuePaths());
        assertEquals(1, AppUtils.getPlayingIndex(app));
        assertEquals(path("Bravo"), AppUtils.loadCurrentSong(app).path);
        // The tap also sends ACTION_NOW_PLAY. Running the service with that intent plays the saved
        // index, Bravo.
        Intent play = nextServiceIntent("ACTION_NOW_PLAY");
        assertNotNull(play);

        SongService service = runService(play);
        assertEquals(sourceOf("Bravo"), playing());
        assertTrue(SongService.mediaPlayer.isPlaying());
        // the next song is the one after the saved index
        service.onStartCommand(new Intent(app, SongService.class).setAction("ACTION_NEXT_SONG"), 0, 2);
        assertEquals(sourceOf("Charlie"), playing());
        // The index advanced from 1 to 2 was saved as well as played.
        assertEquals(2, AppUtils.getPlayingIndex(app));
    }

    // ------------------------------------------------------------------ play next / queue

    @Test
    public void playNextPutsTheSongRightAfterTheCurrentOne() {
        RecyclerView list = songs(4);
        Screen.tap(list, 0);
        Screen.runAction(list, 2, R.id.btn_play_next);

        // Alpha is current at index 0. Play next on row 2 moves Charlie from index 2 to index 1,
        // right after Alpha, and Bravo moves down to 2.
        assertEquals(paths("Alpha", "Charlie", "Bravo", "Delta"), queuePaths());
        assertEquals(0, AppUtils.getPlayingIndex(app));
        assertEquals(app.getString(R.string.add_song_to_playnext_sucsess), ShadowToast.getTextOfLatestToast());

        SongService service = runService(nextServiceIntent("ACTION_NOW_PLAY"));
        service.onStartCommand(new Intent(app, SongService.class).setAction("ACTION_NEXT_SONG"), 0, 2);
        // The song after the unchanged index 0 is now Charlie, which shows the service reads the
        // reordered queue.
        assertEquals(sourceOf("Charlie"), playing());
    }

    @Test
    public void playNextOfASongBeforeTheCurrentOneKeepsTheIndexOnTheCurrentSong() {
        RecyclerView list = songs(4);
        Screen.tap(list, 2);
        Screen.runAction(list, 0, R.id.btn_play_next);

        // Charlie is current at index 2. Moving Alpha out of index 0 removes an entry before the
        // current one, so Charlie's index drops to 1 and Alpha lands at 2, right after it.
        assertEquals(paths("Bravo", "Charlie", "Alpha", "Delta"), queuePaths());
        assertEquals(1, AppUtils.getPlayingIndex(app));

        SongService service = runService(nextServiceIntent("ACTION_NOW_PLAY"));
        assertEquals(sourceOf("Charlie"), playing());
        service.onStartCommand(new Intent(app, SongService.class).setAction("ACTION_NEXT_SONG"), 0, 2);
        assertEquals(sourceOf("Alpha"), playing());
    }

    @Test
    public void playNextAfterTheCurrentSongLeftTheQueueKeepsTheSongAndPlaysIt() {
        RecyclerView list = songs(4);
        Screen.tap(list, 0);
        // The playing song was deleted: it left the queue and is still the saved current song.
        List<Song> queue = AppUtils.loadPlayingList(app);
        // Removing entry 0 leaves Bravo, Charlie, Delta saved, while the saved current song is
        // still Alpha and the saved index is still 0.
        queue.remove(0);
        AppUtils.saveSongList(app, queue);

        Screen.runAction(list, 2, R.id.btn_play_next);
        // With the current song missing from the queue, Charlie goes to the front and becomes the
        // current song at index 0. A refresh intent is sent to the service.
        assertEquals(paths("Charlie", "Bravo", "Delta"), queuePaths());
        assertEquals(path("Charlie"), AppUtils.loadCurrentSong(app).path);
        assertEquals(0, AppUtils.getPlayingIndex(app));
        assertNotNull(nextServiceIntent("ACTION_REFRESH_MEDIA_PLAYER"));
    }

    @Test
    public void playNextOfTheCurrentSongChangesNothing() {
        RecyclerView list = songs(4);
        Screen.tap(list, 1);
        Screen.runAction(list, 1, R.id.btn_play_next);

        // Row 1 is the song already playing, so queue and index stay as they were and only a toast
        // is shown.
        assertEquals(paths("Alpha", "Bravo", "Charlie", "Delta"), queuePaths());
        assertEquals(1, AppUtils.getPlayingIndex(app));
        assertEquals(app.getString(R.string.song_is_playing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playNextOrQueueWithNothingPlayingMakesTheSongTheQueue() {
        RecyclerView list = songs(4);
        Screen.runAction(list, 2, R.id.btn_play_next);

        // No row was tapped, so nothing was saved. Play next makes a one-song queue with Charlie
        // current at index 0.
        assertEquals(paths("Charlie"), queuePaths());
        assertEquals(0, AppUtils.getPlayingIndex(app));
        assertEquals(path("Charlie"), AppUtils.loadCurrentSong(app).path);
        assertNotNull(nextServiceIntent("ACTION_REFRESH_MEDIA_PLAYER"));

        // a new install state: no queue, no current song; "add to queue" starts the queue the same way
        app.getSharedPreferences(AppUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        Screen.runAction(list, 3, R.id.btn_add_queue);
        assertEquals(paths("Delta"), queuePaths());
        assertEquals(0, AppUtils.getPlayingIndex(app));
        assertEquals(path("Delta"), AppUtils.loadCurrentSong(app).path);
        assertNotNull(nextServiceIntent("ACTION_REFRESH_MEDIA_PLAYER"));
    }

    @Test
    public void addToQueueAppendsAtTheEndOnceOnly() {
        RecyclerView list = songs(4);
        Screen.runAction(list, 1, R.id.btn_play_next);   // queue: Bravo, current
        Screen.runAction(list, 3, R.id.btn_add_queue);
        Screen.runAction(list, 0, R.id.btn_add_queue);

        // Delta and then Alpha are appended after Bravo, while the index and the current song stay
        // on Bravo.
        assertEquals(paths("Bravo", "Delta", "Alpha"), queuePaths());
        assertEquals(0, AppUtils.getPlayingIndex(app));
        assertEquals(path("Bravo"), AppUtils.loadCurrentSong(app).path);
        assertEquals(app.getString(R.string.add_song_to_queue_sucsess), ShadowToast.getTextOfLatestToast());

        // Delta is already queued, so the queue does not change and a different toast is shown.
        Screen.runAction(list, 3, R.id.btn_add_queue);
        assertEquals(paths("Bravo", "Delta", "Alpha"), queuePaths());
        assertEquals(app.getString(R.string.song_was_in_queue), ShadowToast.getTextOfLatestToast());

        // the service plays the queue in that order
        SongService service = runService(new Intent(app, SongService.class).setAction("ACTION_NOW_PLAY"));
        assertEquals(sourceOf("Bravo"), playing());
        service.onStartCommand(new Intent(app, SongService.class).setAction("ACTION_NEXT_SONG"), 0, 2);
        assertEquals(sourceOf("Delta"), playing());
        service.onStartCommand(new Intent(app, SongService.class).setAction("ACTION_NEXT_SONG"), 0, 3);
        assertEquals(sourceOf("Alpha"), playing());
    }

    // ------------------------------------------------------------------ playlist

    @Test
    public void addToPlaylistCreatesAPlaylistOrAddsToAChosenOne() {
        RecyclerView list = songs(4);
        Screen.runAction(list, 1, R.id.btn_add_to_playlist);
        // The first action shows the playlist picker. Its create row opens a name dialog with the
        // same edtRename and tvRenameOk views the rename action uses.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.layoutCreatePlaylistDialog).performClick();
        Screen.idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edtRename)).setText("Road");
        name.findViewById(R.id.tvRenameOk).performClick();
        Screen.idle();

        // Confirming closes the dialog, stores Bravo in TABLE_PLAYLIST and writes the new name
        // into the SHARE_PLAYLISTS JSON in AppUtils' preferences.
        assertFalse(name.isShowing());
        assertEquals(1, rows("TABLE_PLAYLIST", path("Bravo")));
        assertTrue(app.getSharedPreferences(AppUtils.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("SHARE_PLAYLISTS", "").contains("Road"));

        // the next song goes into the playlist picked from the list; a song already there is not added twice
        for (int position : new int[]{3, 1}) {
            Screen.runAction(list, position, R.id.btn_add_to_playlist);
            RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.rvListPlaylistDialog);
            Screen.row(playlists, 0).performClick();
            Screen.idle();
        }
        assertEquals(app.getString(R.string.song_available_playlist), ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = new SongDbHelper(app).getReadableDatabase();
        // Ordering by TIME_ADD_TO_DB shows Bravo was added before Delta. A count of 2 shows the
        // second Bravo add made no row.
        try (Cursor c = db.rawQuery("SELECT SONG_PATH FROM TABLE_PLAYLIST WHERE PLAYLIST_NAME=? ORDER BY TIME_ADD_TO_DB",
                new String[]{"Road"})) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(path("Bravo"), c.getString(0));
            c.moveToNext();
            assertEquals(path("Delta"), c.getString(0));
        }
        db.close();
    }

    // ------------------------------------------------------------------ favorite

    @Test
    public void favoriteAddsTheSongAndASecondTapRemovesIt() {
        RecyclerView list = songs(4);
        // openMenu returns the open sheet, so both taps act on the same sheet and the same icon
        // view.
        Dialog sheet = Screen.openMenu(list, 2);
        ImageView icon = sheet.findViewById(R.id.img_favorite);

        sheet.findViewById(R.id.btn_favorite).performClick();
        Screen.idle();
        assertEquals(1, rows("TABLE_FAVORITE", path("Charlie")));
        // getCreatedFromResId tells which drawable resource the icon was last set from. The sheet
        // stays open after the toggle.
        assertEquals(R.drawable.ic_favorite_press, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(sheet.isShowing());

        sheet.findViewById(R.id.btn_favorite).performClick();
        Screen.idle();
        assertEquals(0, rows("TABLE_FAVORITE", path("Charlie")));
        // The second tap deletes the row and sets the normal icon back.
        assertEquals(R.drawable.ic_favorite_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    // ------------------------------------------------------------------ rename

    @Test
    public void renameRenamesTheFileTheLibraryRowTheTablesAndTheQueueEntry() {
        RecyclerView list = songs(4);
        Screen.tap(list, 0);                          // queue holds all four, Alpha plays
        Dialog sheet = Screen.openMenu(list, 1);
        // Favoriting Bravo first gives TABLE_FAVORITE a row under the old path, so the rename's
        // update of that table can be checked.
        sheet.findViewById(R.id.btn_favorite).performClick();
        sheet.dismiss();
        // The MediaStore id is read before the rename, because the library row is expected to keep
        // it under the new path.
        long id = mediaId(path("Bravo"));

        Screen.runAction(list, 1, R.id.btn_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edtRename);
        // The dialog starts with the file name without .wav, and the new name is typed the same
        // way. The file gets Bravo Live.wav.
        assertEquals("Bravo", input.getText().toString());
        input.setText("Bravo Live");
        dialog.findViewById(R.id.tvRenameOk).performClick();
        Screen.idle();

        File renamed = new File(folder, "Bravo Live.wav");
        assertTrue(renamed.isFile());
        assertFalse(new File(path("Bravo")).exists());
        // The same id at the new path shows the library row moved and kept its id.
        assertEquals(id, mediaId(renamed.getAbsolutePath()));
        assertEquals(0, rows("TABLE_FAVORITE", path("Bravo")));
        assertEquals(1, rows("TABLE_FAVORITE", renamed.getAbsolutePath()));
        // Queue entry 1, where Bravo was, now holds the new path.
        assertEquals(renamed.getAbsolutePath(), queuePaths().get(1));
        assertEquals(app.getString(R.string.toast_file_renamed), ShadowToast.getTextOfLatestToast());
        // the renamed queue entry still plays: it is the same library item
        SongService service = runService(nextServiceIntent("ACTION_NOW_PLAY"));
        // Alpha is at index 0, so the next song is the renamed entry, and the player gets the URI
        // built from the kept id.
        service.onStartCommand(new Intent(app, SongService.class).setAction("ACTION_NEXT_SONG"), 0, 2);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString(), playing());
        // the songs tab reloads with the new name
        Screen.waitFor(() -> {
            RecyclerView l = (RecyclerView) activity.findViewById(R.id.rvAllSong);
            Screen.layout(l);
            return ((TextView) Screen.row(l, 1).findViewById(R.id.tv_title)).getText().toString().equals("Bravo Live");
        });
    }

    @Test
    public void renameRefusesATakenOrBlankNameAndKeepsTheDialog() {
        RecyclerView list = songs(4);
        Screen.runAction(list, 1, R.id.btn_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edtRename);

        // Charlie.wav exists in the same folder, so the name is refused and the dialog stays open
        // for another try.
        input.setText("Charlie");
        dialog.findViewById(R.id.tvRenameOk).performClick();
        Screen.idle();
        assertEquals(app.getString(R.string.file_name_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A name made only of spaces counts as blank.
        input.setText("   ");
        dialog.findViewById(R.id.tvRenameOk).performClick();
        Screen.idle();
        assertEquals(app.getString(R.string.name_cannot_blank), ShadowToast.getTextOfLatestToast());
        // Neither refusal touched the files.
        assertTrue(new File(path("Bravo")).isFile());
        assertTrue(new File(path("Charlie")).isFile());
    }

    // ------------------------------------------------------------------ delete

    @Test
    public void deleteAfterTheUserConfirmsRemovesFileLibraryRowTablesAndQueueEntry() {
        RecyclerView list = songs(4);
        Screen.tap(list, 0);                          // queue holds all four, Alpha plays
        Dialog sheet = Screen.openMenu(list, 2);
        // Charlie gets a favorite row so the delete's cleanup of TABLE_FAVORITE can be seen.
        sheet.findViewById(R.id.btn_favorite).performClick();
        sheet.dismiss();

        Screen.runAction(list, 2, R.id.btn_delete);
        // confirmDeleteRequest confirms as the user would, and the test expects it to report 1.
        // Idling afterwards lets the app finish the delete.
        assertEquals(1, MediaLibrary.confirmDeleteRequest(activity));
        Screen.idle();

        assertFalse(new File(path("Charlie")).exists());
        // -1 from mediaId means the library row is gone.
        assertEquals(-1, mediaId(path("Charlie")));
        assertEquals(0, rows("TABLE_FAVORITE", path("Charlie")));
        assertEquals(paths("Alpha", "Bravo", "Delta"), queuePaths());
        assertEquals(app.getString(R.string.delete_successfully), ShadowToast.getTextOfLatestToast());
        // Reloads the tab, now expecting three rows.
        songs(3);
    }

    @Test
    public void deletingASongBeforeTheCurrentOneKeepsTheIndexOnTheCurrentSong() {
        RecyclerView list = songs(4);
        Screen.tap(list, 2);                          // Charlie plays, index 2
        Screen.runAction(list, 0, R.id.btn_delete);
        MediaLibrary.confirmDeleteRequest(activity);
        Screen.idle();

        // Alpha sat before the current Charlie at index 2. Removing it shifts Charlie to index 1,
        // so the next song is Delta.
        assertEquals(paths("Bravo", "Charlie", "Delta"), queuePaths());
        assertEquals(1, AppUtils.getPlayingIndex(app));
        SongService service = runService(nextServiceIntent("ACTION_NOW_PLAY"));
        service.onStartCommand(new Intent(app, SongService.class).setAction("ACTION_NEXT_SONG"), 0, 2);
        assertEquals(sourceOf("Delta"), playing());
    }

    @Test
    public void theCurrentSongOffersNoDeleteOrRename() {
        RecyclerView list = songs(4);
        Screen.tap(list, 2);
        Dialog sheet = Screen.openMenu(list, 2);
        // Row 2 is the song just tapped, so its sheet hides delete and rename. Row 1's sheet shows
        // them.
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_rename).getVisibility());
        sheet.dismiss();
        sheet = Screen.openMenu(list, 1);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_rename).getVisibility());
    }

    // ------------------------------------------------------------------ share, details, ringtone, cut

    @Test
    public void shareOpensAChooserForTheSongFile() throws Exception {
        RecyclerView list = songs(4);
        Screen.runAction(list, 3, R.id.btn_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the EXTRA_STREAM URI through the content resolver and matching the byte count
        // with Delta.wav shows the URI opens that file's content.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(new File(path("Delta")).length(), in.readAllBytes().length);
        }
    }

    @Test
    public void detailsShowTheSongsTitleArtistDurationAndPath() {
        RecyclerView list = songs(4);
        Screen.runAction(list, 3, R.id.btn_detail);

        Fragment shown = shownFragment();
        assertTrue(shown instanceof SongDetailFragment);
        View view = shown.getView();
        assertEquals("Delta", ((TextView) view.findViewById(R.id.tv_title_value)).getText().toString());
        assertEquals("Artist D", ((TextView) view.findViewById(R.id.tv_artist_value)).getText().toString());
        // The 3000 ms file shows as 0:03, that is minutes and two-digit seconds.
        assertEquals("0:03", ((TextView) view.findViewById(R.id.tv_duration_value)).getText().toString());
        assertEquals(path("Delta"), ((TextView) view.findViewById(R.id.tv_path_value)).getText().toString());
    }

    @Test
    public void setAsRingtoneAsksForWriteSettingsThenSetsTheDefaultRingtone() {
        // The permission is refused first, so the action has to send the user to the settings
        // screen for this package.
        writeSettings(AppOpsManager.MODE_ERRORED);
        RecyclerView list = songs(4);
        Screen.runAction(list, 1, R.id.btn_set_ringtone);

        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // The grant comes before RESULT_OK is delivered, so the action resumes with the permission
        // in place.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        Screen.idle();

        long id = mediaId(path("Bravo"));
        assertEquals(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id).toString(),
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.IS_RINGTONE}, MediaStore.Audio.Media._ID + "=" + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        assertEquals(app.getString(R.string.msg_set_as_ring_tone_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutOpensTheEditorForAnMp3Only() throws Exception {
        // Adds an MP3 next to the WAVs, scans it and builds a new MainActivity so the tab loads
        // five rows, with Echo.mp3 at row 4.
        writeMp3(new File(folder, "Echo.mp3"), 2000);
        MediaLibrary.scan(new File(folder, "Echo.mp3"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = songs(5);

        Dialog sheet = Screen.openMenu(list, 3);      // Delta.wav
        // Cut is hidden for the WAV and shown for the MP3.
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_cut).getVisibility());
        sheet.dismiss();
        sheet = Screen.openMenu(list, 4);             // Echo.mp3
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_cut).getVisibility());
        sheet.findViewById(R.id.btn_cut).performClick();

        Fragment shown = shownFragment();
        assertNotNull(shown);
        // The editor is matched by simple class name, and the sheet closes once the editor is
        // shown.
        assertEquals("EditorFragment", shown.getClass().getSimpleName());
        assertFalse(sheet.isShowing());
    }

    /** An MP3 of silent MPEG-1 layer III frames (128 kbps, 44.1 kHz) lasting about ms. */
    static void writeMp3(File file, long ms) throws Exception {
        int frameLength = 417;
        // 128 kbps is 16 bytes per ms. For 2000 ms that is 32000 bytes, and 32000 / 417 gives 76
        // whole frames; adding 1 makes 77 frames, 32109 bytes.
        int frames = (int) (ms * 128 / 8 / frameLength) + 1;
        try (OutputStream out = new FileOutputStream(file)) {
            // Only the first four bytes of the frame are set and the rest stay zero. The same
            // array is written for every frame.
            byte[] frame = new byte[frameLength];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x44;
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
    }
}
