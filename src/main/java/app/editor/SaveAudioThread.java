/*
 * Background thread that writes the selected slice of the editor's sound file into the shared
 * media store, then finishes the save through the editor's handler. It first tries an .mp3 name;
 * if any step throws, the half-made entry is deleted and the same steps run again with a .wav name
 * and audio/wav type. Each attempt inserts a pending entry and fills it from the song's audio
 * through soundFile.writeFile. It then updates the entry with size, duration and the ringtone,
 * notification, alarm or music flag picked by owner.saveType. Success and failure both end in work
 * posted to the UI, from a toast and close to an error dialog.
 */
package app.editor;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.ui.util2.AppUtils;

import com.zaldetor.music.musicplayer.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SaveAudioThread extends Thread {
    public final EditorFragment owner;
    public final CharSequence title;
    /**
     * The offsets bound the slice handed to writeFile; durationSeconds only fills the stored
     * duration.
     */
    public final int startOffset, endOffset, durationSeconds;

    public SaveAudioThread(EditorFragment owner, CharSequence title, int startOffset, int endOffset, int durationSeconds) {
        super();

        this.owner = owner;
        this.title = title;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.durationSeconds = durationSeconds;
    }

    @Override
    public void run() {
        // RELATIVE_PATH and IS_PENDING exist from API 29, the first level above P, so the whole
        // save runs only there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // first try to save as .mp3, on failure fall back to .wav
            String outPath = EditorFragment.buildOutputPath(owner, title, ".mp3");
            Log.d("gkfhgkahgkahga", "222==" +outPath);
            // A null path stops this attempt at once: the file-exists message and the progress
            // dismissal are posted to owner.handler rather than done on this worker thread.
            if (outPath == null) {
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        EditorFragment.showMessage(owner, R.string.msg_file_name_exist);
                        owner.progressDialog.dismiss();
                    }
                };
                owner.handler.post(runnable);
                return;
            }
            File mp3File = new File(outPath);
            // The type follows the extension of the returned path: .wav gives audio/wav, anything
            // else keeps audio/mpeg.
            String mimeType = "audio/mpeg";
            if (outPath.endsWith(".mp3")) {
                mimeType = "audio/mpeg";
            }else if (outPath.endsWith(".wav")) {
                mimeType = "audio/wav";
            }

            String relative_path;
            // saveType codes: 1 alarm, 2 notification, 3 ringtone, 0 and any other value music.
            // This is the same order as SaveDialog's type list, and the same codes pick the IS_*
            // flags below. Each code gets its own folder under the Music directory.
            switch (owner.saveType) {
                case 1:
                    relative_path = Environment.DIRECTORY_MUSIC + File.separator + "Mp3Player/Alarm" + File.separator;
                    break;
                case 2:
                    relative_path = Environment.DIRECTORY_MUSIC + File.separator + "Mp3Player/Notification" + File.separator;
                    break;
                case 3:
                    relative_path = Environment.DIRECTORY_MUSIC + File.separator + "Mp3Player/Ringtone" + File.separator;
                    break;
                case 0:
                default:
                    relative_path = Environment.DIRECTORY_MUSIC + File.separator + "Mp3Player/Music" + File.separator;
                    break;

            }
            Log.d("hgkjaghk\u1ea1hgkjah", "=="+relative_path);
            // Set by any exception in the mp3 attempt; it decides whether the wav attempt runs.
            boolean fail = false;
            try {
                ContentValues values = new ContentValues();
                values.put( MediaStore.MediaColumns.DISPLAY_NAME, mp3File.getName());
                // DATE_ADDED is in seconds, hence dividing the millisecond clock by 1000.
                values.put( MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis () / 1000);
                values.put( MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put( MediaStore.Images.Media.RELATIVE_PATH, relative_path);
                // A pending entry stays hidden from other apps until IS_PENDING is set back to 0
                // after the write.
                values.put( MediaStore.MediaColumns.IS_PENDING, 1);
                Uri base_uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                // The new row's URI is kept in owner.savedUri, so the catch block can delete it
                // and the final step can pass it on.
                owner.savedUri = owner.activity.getContentResolver().insert(base_uri, values);

                OutputStream outputStream = owner.activity.getContentResolver().openOutputStream(owner.savedUri, "w");

                // The source audio is reopened from the URI that AppUtils.buildMediaUri gives for
                // owner.songId.
                Uri uri = AppUtils.buildMediaUri(owner.songId, 2);
                InputStream inputStream = owner.activity.getContentResolver().openInputStream(uri);
                // The last argument is a length, not an end: startOffset 100 and endOffset 400
                // write 300 units starting at 100.
                owner.soundFile.writeFile(outputStream, inputStream, mp3File, startOffset, endOffset - startOffset);

                values.clear();
                // This second update clears the pending flag and fills in values only known after
                // writing.
                values.put( MediaStore.MediaColumns.IS_PENDING, 0);
                values.put( MediaStore.MediaColumns.SIZE, mp3File.length ());
                // The stored duration is in milliseconds: 30 seconds becomes 30000.
                values.put( MediaStore.MediaColumns.DURATION, durationSeconds * 1000);
                // Exactly one flag is true for codes 0 to 3; any other code sets all four false.
                values.put( MediaStore.Audio.Media.IS_RINGTONE, owner.saveType == 3);
                values.put( MediaStore.Audio.Media.IS_NOTIFICATION, owner.saveType == 2);
                values.put( MediaStore.Audio.Media.IS_ALARM, owner.saveType == 1);
                values.put( MediaStore.Audio.Media.IS_MUSIC, owner.saveType == 0);
                // Logs whether the update touched exactly one row; the result does not change the
                // flow.
                Log.d("uuuuuuuuuuuuuu", "----"+(owner.activity.getContentResolver().update (owner.savedUri, values, null, null) == 1));
            } catch (Exception e) {
                // A failure anywhere, from insert to the final update, leads to the wav retry.
                fail = true;
                // the failed attempt's row and file are dropped
                if (owner.savedUri != null) owner.activity.getContentResolver().delete(owner.savedUri, null, null);
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                Log.e("Ringdroid", "Error: Failed to create " + outPath);
                Log.e("Ringdroid", writer.toString());
            }
            if (fail) {
                // The retry repeats the mp3 steps with a .wav name and a fixed audio/wav type,
                // reusing relative_path.
                outPath = EditorFragment.buildOutputPath(owner, title, ".wav");
                Log.d("gkfhgkahgkahga", "333==" +outPath);
                if (outPath == null) {
                    Runnable runnable = new Runnable()
                    {
                        public void run()
                        {
                            EditorFragment.showMessage(owner, R.string.msg_file_name_exist);
                            owner.progressDialog.dismiss();
                        }
                    };
                    owner.handler.post(runnable);
                    return;
                }
                File wavFile = new File(outPath);

                try {
                    ContentValues va = new ContentValues();
                    va.put( MediaStore.MediaColumns.DISPLAY_NAME, wavFile.getName());
                    va.put( MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
                    va.put( MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis () / 1000);
                    va.put( MediaStore.Images.Media.RELATIVE_PATH, relative_path);
                    va.put( MediaStore.MediaColumns.IS_PENDING, 1);
                    Uri base_uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    owner.savedUri = owner.activity.getContentResolver().insert(base_uri, va);

                    OutputStream outputStream = owner.activity.getContentResolver().openOutputStream(owner.savedUri, "w");

                    Uri uri = AppUtils.buildMediaUri(owner.songId, 2);
                    InputStream inputStream = owner.activity.getContentResolver().openInputStream(uri);
                    owner.soundFile.writeFile(outputStream, inputStream, wavFile, startOffset, endOffset - startOffset);

                    va.clear();
                    va.put( MediaStore.MediaColumns.IS_PENDING, 0);
                    va.put( MediaStore.MediaColumns.SIZE, wavFile.length ());
                    va.put( MediaStore.MediaColumns.DURATION, durationSeconds * 1000);
                    va.put( MediaStore.Audio.Media.IS_RINGTONE, owner.saveType == 3);
                    va.put( MediaStore.Audio.Media.IS_NOTIFICATION, owner.saveType == 2);
                    va.put( MediaStore.Audio.Media.IS_ALARM, owner.saveType == 1);
                    va.put( MediaStore.Audio.Media.IS_MUSIC, owner.saveType == 0);
                    owner.activity.getContentResolver().update (owner.savedUri, va, null, null);
                } catch (Exception e) {
                    // A failed wav attempt ends the save: progress is dismissed, the exception
                    // text goes to the info view and an error dialog follows.
                    owner.progressDialog.dismiss();

                    // infoMessage is stored on the fragment so the UI-thread runnable reads it
                    // when it runs.
                    owner.infoMessage = e.toString();
                    owner.activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            owner.infoView.setText(owner.infoMessage);
                        }
                    });

                    // a full disk is reported without the exception
                    final boolean noSpace = e.getMessage() != null
                            && e.getMessage().equals("No space left on device");
                    // The dialog gets the write_error text with the exception, or no_space_error
                    // with null when the disk is full.
                    final Exception finalException = noSpace ? null : e;
                    final CharSequence finalErrorMessage = noSpace ?
                            owner.getResources().getText(R.string.no_space_error) :
                            owner.getResources().getText(R.string.write_error);
                    Runnable runnable = new Runnable()
                    {
                        public void run()
                        {
                            owner.showErrorDialog(finalException, finalErrorMessage);
                        }
                    };
                    owner.handler.post(runnable);
                    return;
                }
            }
            // Reached when either attempt succeeded; outPath names the file that was written.
            owner.progressDialog.dismiss();
            // outPath is reassigned above, so the anonymous runnable needs a final copy.
            final CharSequence finalOutPath = outPath;
            Runnable runnable = new Runnable()
            {
                public void run()
                {
                    final String fileName = finalOutPath.toString();
                    final Uri uri = owner.savedUri;
                    final int type = owner.saveType;
                    // Music (0) and alarm (1) finish at once; notification (2), ringtone (3) and
                    // any other code go to the set-default dialog with the saved URI.
                    if (type == 0 || type == 1) {
                        owner.saveCallback.onResult(fileName);
                        Toast.makeText(
                                owner.activity,
                                new StringBuilder()
                                        .append(owner.getString(R.string.save_file_success))
                                        .append(" ")
                                        .append(fileName)
                                        .toString(),
                                Toast.LENGTH_SHORT).show();
                        // Pop only while resumed, because back-stack changes after state is saved
                        // are refused; otherwise closePending records that the editor should
                        // close.
                        if (owner.resumed) {
                            owner.activity.getSupportFragmentManager().popBackStack();
                        } else {
                            owner.closePending = true;
                        }
                    } else {
                        owner.showSetDefaultDialog(fileName, type, uri);
                    }
                }
            };
            owner.handler.post(runnable);

        }
    }
}
