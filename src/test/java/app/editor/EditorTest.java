/*
 * Drives the ringtone editor end to end under Robolectric. setUp points external storage at the
 * folder StoragePaths expects, writes a 10 s tone and a file that is no sound, indexes both,
 * grants storage permissions and starts MainActivity. Each test opens an EditorFragment with
 * open(), moves the markers with drag(), saves through saveDialog() or save(), then checks the new
 * MediaStore row, the written bytes, dialogs and toasts. The listener records the saved path in
 * result[0] and an error in result[1], and waitFor polls the main looper while the editor's
 * loading or saving completes.
 */
package app.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.host.MediaLibrary;
import app.host.WavWriter;
import app.storage.StoragePaths;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The ringtone editor: a song is loaded into the waveform, a selection is dragged with the
 * markers and saved through SaveDialog into the media library, optionally as the default sound.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File song;
    private MainActivity main;
    private EditorFragment editor;
    private final String[] result = new String[2];

    @Before
    public void setUp() throws Exception {
        // StoragePaths is computed once per process, as the public Music folder is fixed on a
        // phone: the storage of this test is put where it points.
        File music = new File(StoragePaths.musicPath).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStoragePublicDirectory(music.getParentFile().toPath());
        // Confirms the public Music directory now resolves to the folder two levels above
        // musicPath, so saved files land where the tests look for them.
        assertEquals(music, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        File folder = tmp.newFolder("songs");
        song = WavWriter.write(new File(folder, "tone.wav"), 10000, "Tone", "Artist", "Album", "Pop");
        // Text with no sound structure, for unreadableFilesShowErrorAndClose.
        Files.write(new File(folder, "broken.wav").toPath(), "not a sound".getBytes());
        MediaLibrary.register(folder);
        // Granted before the activity starts, so no permission request interrupts setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void savesSelectionAsRingtone() throws Exception {
        open(song);
        // 128 kbps is 8000 samples of 2 bytes each per second; the length is 79 frames of 1024
        // samples: 79 × 1024 / 8000 = 10.11 s.
        assertEquals("WAV, 8000 Hz, 128 kbps, 10.11 " + main.getString(R.string.time_seconds),
                editor.infoView.getText().toString());
        assertEquals(0, editor.startPos);
        // The whole file is selected at first: the start marker at frame 0, the end marker at the
        // last frame, 79.
        assertEquals(79, editor.endPos);

        // the start marker is dragged 10 frames right, the end marker 20 frames left
        drag(5, 15);
        drag(79, 59);
        // One pixel is one frame here, so the drags move the markers by exactly 10 and 20 frames.
        assertEquals(10, editor.startPos);
        assertEquals(59, editor.endPos);
        // 10 × 1024 / 8000 = 1.28 s and 59 × 1024 / 8000 = 7.552, shown as 7.55.
        assertEquals("1.28", text(R.id.tv_start_time));
        assertEquals("7.55", text(R.id.tv_end_time));

        // play plays the selection and stops at the end marker
        editor.getView().findViewById(R.id.btn_play).performClick();
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.btn_pause).getVisibility());
        // The selection is 49 frames, 6.27 s long: after 5 s it is still playing, after 7 s it has
        // stopped and the play button is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.btn_pause).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.btn_play).getVisibility());
        assertEquals(View.GONE, editor.getView().findViewById(R.id.btn_pause).getVisibility());

        // Type 3 is the ringtone entry, as the ringtonePath of the saved file shows.
        Uri uri = save("Cut", 3);
        AlertDialog setDefault = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the set-default question still closes the editor and reports the path.
        setDefault.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        String path = StoragePaths.ringtonePath + "Cut.wav";
        assertEquals(path, result[0]);
        assertFalse(editor.isAdded());
        try (Cursor c = main.getContentResolver().query(uri,
                new String[]{"_data", "is_ringtone", "is_notification", "is_alarm", "is_music", "is_pending",
                        "_size", "duration"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(0));
            assertEquals(1, c.getInt(1));
            // Only is_ringtone is set, and is_pending is 0, so the row is complete and visible.
            assertEquals(0, c.getInt(2) + c.getInt(3) + c.getInt(4) + c.getInt(5));
            assertEquals(new File(path).length(), c.getLong(6));
            // 49 frames of 1024 samples at 8000 Hz: 6.27 s, stored in whole seconds
            assertEquals(6000, c.getLong(7));
        }
        // the failed .mp3 attempt leaves neither a row nor a file
        assertFalse(new File(StoragePaths.ringtonePath + "Cut.mp3").exists());
        // idOf answers -1 when no row has that path.
        assertEquals(-1, idOf(StoragePaths.ringtonePath + "Cut.mp3"));

        byte[] source = Files.readAllBytes(song.toPath());
        byte[] saved = Files.readAllBytes(new File(path).toPath());
        // The header length of the source is not assumed; its data chunk is looked up.
        int data = dataOffset(source);
        // A frame is 1024 samples of 2 bytes, 2048 bytes; the selection is frames 10 to 58.
        byte[] frames = Arrays.copyOfRange(source, data + 10 * 2048, data + 59 * 2048);
        // 49 × 2048 = 100352 bytes of samples.
        assertEquals(49 * 2048, dataLength(saved));
        assertArrayEquals(frames, Arrays.copyOfRange(saved, dataOffset(saved), saved.length));
    }

    @Test
    public void setAsDefaultAsksForWriteSettingsFirst() throws Exception {
        // allowed to write settings: the saved notification becomes the default one at once
        open(song);
        // Type 2 is the notification entry.
        Uri ping = save("Ping", 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With writing settings allowed, the positive answer makes the new row the default
        // notification sound at once.
        assertEquals(ping, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(StoragePaths.notificationPath + "Ping.wav", result[0]);
        assertFalse(editor.isAdded());

        // not allowed: the write-settings screen is asked for, and its answer sets the ringtone
        AppOpsManager ops = main.getSystemService(AppOpsManager.class);
        // Denying the write-settings app op makes the editor ask for the settings screen instead.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        open(song);
        Uri uri = save("Ring", 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", request.intent.getAction());
        assertEquals("package:" + main.getPackageName(), request.intent.getDataString());
        // The editor stays open while the answer from the settings screen is awaited.
        assertTrue(editor.isAdded());
        // Allowed before the answer is delivered, so the result handler finds writing permitted.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        assertEquals(StoragePaths.ringtonePath + "Ring.wav", result[0]);
        assertFalse(editor.isAdded());

        // refused on that screen: the file stays saved, the default stays as it was
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        open(song);
        save("Hush", 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        request = shadowOf(main).getNextStartedActivityForResult();
        // Refused on the settings screen: the editor still reports the saved path and closes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(StoragePaths.notificationPath + "Hush.wav", result[0]);
        assertFalse(editor.isAdded());
        // The default notification is still Ping from the first part of this test.
        assertEquals(ping, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void mp3SelectionIsSavedFrameByFrame() throws Exception {
        // 100 MPEG-1 layer III frames of 1152 samples at 44100 Hz, each marked with its number
        File mp3 = new File(song.getParent(), "tune.mp3");
        try (OutputStream out = new FileOutputStream(mp3)) {
            for (int i = 0; i < 100; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x44;
                // Each frame carries its number at byte 200, so a copy that shifts or drops a
                // frame fails the byte comparison.
                frame[200] = (byte) i;
                out.write(frame);
            }
        }
        MediaLibrary.scan(mp3);
        open(mp3);
        String info = editor.infoView.getText().toString();
        // 100 × 1152 / 44100 = 2.61 s; the bit rate is not checked.
        assertTrue(info, info.startsWith("MP3, 44100 Hz, ") && info.endsWith(" kbps, 2.61 " + main.getString(R.string.time_seconds)));
        assertEquals(100, editor.maxPos);
        drag(5, 15);
        // The end marker moves from frame 100 to 60, so frames 10 to 59 are kept, bytes 10 × 417
        // to 60 × 417.
        drag(100, 60);

        // Type 0 is the music entry: it saves to musicPath with no set-default question.
        saveDialog("Tune", 0).findViewById(R.id.tv_save).performClick();
        String path = StoragePaths.musicPath + "Tune.mp3";
        waitFor(() -> path.equals(result[0]));
        idle();
        assertFalse(editor.isAdded());
        byte[] source = Files.readAllBytes(mp3.toPath());
        // The saved file is exactly those frames, with nothing added before or after.
        assertArrayEquals(Arrays.copyOfRange(source, 10 * 417, 60 * 417), Files.readAllBytes(new File(path).toPath()));
        try (Cursor c = main.getContentResolver().query(editor.savedUri,
                new String[]{"_data", "is_music", "is_ringtone", "is_notification", "is_alarm"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(0, c.getInt(2) + c.getInt(3) + c.getInt(4));
        }
    }

    @Test
    public void unreadableFilesShowErrorAndClose() throws Exception {
        // a file that is no sound cannot be loaded
        File broken = new File(song.getParent(), "broken.wav");
        // Not through open(), whose wait for fileInfo would never end on this file.
        editor = EditorFragment.newInstance(idOf(broken.getAbsolutePath()), broken.getAbsolutePath(), listener());
        main.replaceFragmentSlideLeft(editor);
        // Loading finishes asynchronously, so the error dialog is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.read_error), message(error));
        assertNull(editor.soundFile);
        assertFalse(editor.progressDialog.isShowing());
        // The info line shows the exception loading threw.
        assertTrue(editor.infoView.getText().toString().startsWith("java.io.IOException"));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK on the error dialog reports onError and closes the editor.
        assertEquals("error", result[1]);
        assertFalse(editor.isAdded());

        // a song whose file is gone after loading cannot be saved, as .mp3 nor as .wav
        result[1] = null;
        open(song);
        // The file is deleted only after the editor has loaded it.
        assertTrue(song.delete());
        saveDialog("Gone", 3).findViewById(R.id.tv_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.write_error), message(error));
        assertFalse(editor.progressDialog.isShowing());
        // Saving reads the source again and fails on the missing file.
        assertTrue(editor.infoView.getText().toString().startsWith("java.io.FileNotFoundException"));
        assertFalse(new File(StoragePaths.ringtonePath + "Gone.mp3").exists());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("error", result[1]);
        // open() cleared result[0] and nothing was saved.
        assertNull(result[0]);
        assertFalse(editor.isAdded());
    }

    @Test
    public void alarmIsSavedAtOnceUnderAFreeName() throws Exception {
        // An existing file in the alarm folder named Taken, three bytes long so an overwrite would
        // show in its size.
        File taken = new File(StoragePaths.alarmPath + "Taken.mp3");
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), new byte[]{1, 2, 3});
        open(song);

        // a blank name is refused and the dialog stays; characters a file name cannot hold are dropped
        SaveDialog dialog = saveDialog(" ", 1);
        dialog.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals(main.getString(R.string.name_cannot_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The slash and question mark are removed as the text is set.
        dialog.filenameEdit.setText("Ta/ken?");
        assertEquals("Taken", dialog.filenameEdit.getText().toString());

        // the name is taken: nothing is written and the editor stays
        dialog.findViewById(R.id.tv_save).performClick();
        waitFor(() -> main.getString(R.string.msg_file_name_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.progressDialog.isShowing());
        assertTrue(editor.isAdded());
        // Still three bytes: the existing file was not overwritten.
        assertEquals(3, Files.size(taken.toPath()));
        assertEquals(-1, idOf(StoragePaths.alarmPath + "Taken.wav"));

        // a free name: an alarm is saved and the editor closes without the set-default question
        saveDialog("Wake", 1).findViewById(R.id.tv_save).performClick();
        String path = StoragePaths.alarmPath + "Wake.wav";
        waitFor(() -> path.equals(result[0]));
        idle();
        assertFalse(editor.isAdded());
        // The success toast names the full saved path.
        assertEquals(main.getString(R.string.save_file_success) + " " + path, ShadowToast.getTextOfLatestToast());
        try (Cursor c = main.getContentResolver().query(editor.savedUri,
                new String[]{"_data", "is_alarm", "is_ringtone", "is_notification", "is_music"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(0, c.getInt(2) + c.getInt(3) + c.getInt(4));
        }
    }

    // ---------------------------------------------------------------- helpers

    private EditorFragment.ResultListener listener() {
        // Records into result, which the tests read after each save or error.
        return new EditorFragment.ResultListener() {
            public void onResult(String path) {
                result[0] = path;
            }

            public void onError() {
                result[1] = "error";
            }
        };
    }

    /** Opens the editor on a song the way the song's action sheet does, and waits for its waveform. */
    private void open(File file) throws Exception {
        // Cleared so a path from an earlier save is not taken for this one.
        result[0] = null;
        editor = EditorFragment.newInstance(idOf(file.getAbsolutePath()), file.getAbsolutePath(), listener());
        main.replaceFragmentSlideLeft(editor);
        idle();
        // Pins the fragment just opened, so the wait checks that instance.
        final EditorFragment opened = editor;
        // Loading is done once fileInfo is set and the progress dialog is gone.
        waitFor(() -> opened.fileInfo != null && !opened.progressDialog.isShowing());
    }

    /** Saves the selection under name as type through the toolbar's item and SaveDialog; the new row. */
    private Uri save(String name, int type) throws Exception {
        saveDialog(name, type).findViewById(R.id.tv_save).performClick();
        idle();
        // The set-default question appears once saving is done, so the new row exists when it
        // shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNotNull(editor.savedUri);
        return editor.savedUri;
    }

    private SaveDialog saveDialog(String name, int type) {
        Toolbar toolbar = editor.getView().findViewById(R.id.toolbar);
        // The toolbar's first menu item opens SaveDialog.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof SaveDialog);
        SaveDialog dialog = (SaveDialog) latest;
        // The selection's callback runs on idle, before the name is typed.
        dialog.typeSpinner.setSelection(type);
        idle();
        dialog.filenameEdit.setText(name);
        return dialog;
    }

    /** A slow drag on the waveform from x to x2. */
    private void drag(float x, float x2) {
        WaveformView view = editor.waveformView;
        long down = SystemClock.uptimeMillis();
        // At mid height, where the waveform takes the drag.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move halfway, before the final one, so the drag arrives in steps.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, (x + x2) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x2, y, 0));
        idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) editor.getView().findViewById(id)).getText().toString();
    }

    private long idOf(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{path}, null)) {
            // -1 when the library has no row for that path.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private static int dataOffset(byte[] wav) {
        // Chunks start after the 12-byte RIFF header; each is an 8-byte id and size, then its data
        // padded to an even length. A 16-byte fmt chunk at 12 puts the next chunk at 12 + 8 + 16 =
        // 36.
        for (int i = 12; i + 8 <= wav.length; i += 8 + le32(wav, i + 4) + (le32(wav, i + 4) & 1)) {
            if (new String(wav, i, 4).equals("data")) return i + 8;
        }
        throw new AssertionError("no data chunk");
    }

    private static int dataLength(byte[] wav) {
        // The chunk's size field is the 4 bytes just before its data.
        return le32(wav, dataOffset(wav) - 4);
    }

    private static int le32(byte[] b, int at) {
        // Little-endian: the byte at `at` is the lowest.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static void idle() {
        // Runs every task due on the main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 500 polls of 20 ms, about 10 s, before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
