/*
 * The editor screen's controller: onViewCreated builds the views, shows the progress dialog and
 * starts EditorController, whose results come back to the main thread through handler.
 * WaveformView's touch callbacks change startPos, endPos and offset, and updateDisplay pushes them
 * into the view and reposts itself every 30 ms while anything moves. Saving runs onSave,
 * SaveDialog, a message to handler, then saveRingtone and SaveAudioThread; for notifications and
 * ringtones showSetDefaultDialog may lead through the settings screen to setAsDefault. Every
 * successful save ends in closeAfterSave, which tells saveCallback and pops the fragment at once
 * or on the next resume. Many fields are public because the helper listener and runnable classes
 * read and write them.
 */
package app.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.editor.audio.SoundFile;
import app.media.util.MediaUtils;
import app.storage.StoragePaths;


import com.zaldetor.music.musicplayer.R;

import java.io.File;
import java.util.Locale;

/**
 * The ringtone editor: loads a song with a progress dialog, shows its waveform with a start and an
 * end marker to drag, plays the selection, and saves it as music, alarm, notification or ringtone
 * (SaveDialog, then SaveAudioThread), optionally setting it as the default sound. One pixel of the
 * waveform is one frame of the sound file, so marker positions are frame numbers.
 */
public class EditorFragment extends Fragment implements WaveformView.WaveformListener {

    /**
     * Told the path of a saved file, or that the editor closed on an error.
     */
    public interface ResultListener {
        void onResult(String path);

        void onError();
    }

    private static final String ARG_SONG_ID = "ARG_SONG_ID";
    private static final String ARG_PATH = "ARG_PATH";
    /**
     * The kind of drag that waveformTouchStart chose; waveformTouchMove and waveformFling act on
     * it.
     */
    private static final int DRAG_SCROLL = 0;
    private static final int DRAG_START = 1;
    private static final int DRAG_END = 2;

    public FragmentActivity activity;
    public ResultListener saveCallback;
    public long songId;
    public String path;
    public Handler handler;
    public ProgressDialog progressDialog;
    /**
     * Cleared in onDestroy; after reading, EditorController posts LoadFileRunnable only while this
     * is still true.
     */
    public boolean loadingKeepGoing;
    /**
     * Checked by EditorController when no loaded file is handed on; if it is set, the editor pops
     * itself off the back stack.
     */
    public boolean loadingCancelled;
    /**
     * Milliseconds from currentTime, set when the loading starts.
     */
    public long lastProgressTime;
    public SoundFile soundFile;
    public WaveformView waveformView;
    public TextView infoView;
    private TextView startTimeView;
    private TextView endTimeView;
    private View playButton;
    private View pauseButton;
    public float density;
    /**
     * Upper bound for endPos, and for offset plus the view width.
     */
    public int maxPos;
    /**
     * Marker positions in frames; the touch handlers keep 0 <= startPos <= endPos <= maxPos.
     */
    public int startPos;
    public int endPos;
    /**
     * -1 matches no position, so the first updateDisplay writes both times.
     */
    public int lastDisplayedStartPos = -1;
    public int lastDisplayedEndPos = -1;
    /**
     * offset is the frame at the view's left edge; when no fling runs, updateDisplay eases it
     * toward offsetGoal.
     */
    public int offset;
    public int offsetGoal;
    /**
     * Signed like the change in offset; updateDisplay moves it 80 closer to zero each tick until
     * it reaches 0.
     */
    public int flingVelocity;
    public boolean touchDragging;
    private int dragMode;
    /**
     * Values saved at touch down; each move applies the total distance since then to them instead
     * of adding up small steps.
     */
    private float touchStart;
    private int touchInitialOffset;
    private int touchInitialStartPos;
    private int touchInitialEndPos;
    public String fileInfo;
    public CharSequence infoMessage;
    private MediaPlayer mediaPlayer;
    /**
     * Set only after start succeeds; while it is true, updateDisplay polls the player.
     */
    private boolean isPlaying;
    /**
     * The player time where playback of the selection stops, in milliseconds.
     */
    private int playEndMsec;
    /**
     * The type chosen in SaveDialog: buildOutputPath reads 1 as alarm, 2 as notification, 3 as
     * ringtone and anything else as music.
     */
    public int saveType;
    public Uri savedUri;
    /**
     * closeAfterSave pops the editor at once only while resumed; otherwise closePending puts the
     * pop off until onResume.
     */
    public boolean resumed;
    public boolean closePending;
    /**
     * Kept across the trip to the write-settings screen so that onActivityResult can finish the
     * save.
     */
    public String pendingFileName;
    public int pendingType;
    public Uri pendingUri;

    /** Redraws while the view scrolls, flings or plays. */
    private final Runnable displayTick = new Runnable() {
        public void run() {
            updateDisplay();
        }
    };

    /**
     * The song id and path go into the arguments, read back in onCreate; the callback is held in a
     * field.
     */
    public static EditorFragment newInstance(long songId, String path, ResultListener callback) {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SONG_ID, songId);
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        fragment.saveCallback = callback;
        return fragment;
    }

    /**
     * The path under the public Music folder for the chosen type, or null when that file exists.
     */
    public static String buildOutputPath(EditorFragment owner, CharSequence title, String extension) {
        String folder;
        switch (owner.saveType) {
            case 1:
                folder = StoragePaths.alarmPath;
                break;
            case 2:
                folder = StoragePaths.notificationPath;
                break;
            case 3:
                folder = StoragePaths.ringtonePath;
                break;
            default:
                folder = StoragePaths.musicPath;
                break;
        }
        String outPath = folder + title + extension;
        return new File(outPath).exists() ? null : outPath;
    }

    public static void showMessage(EditorFragment owner, int resId) {
        Toast.makeText(owner.activity, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast fails; it serves the dialogs, toasts
        // and fragment manager.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments that newInstance sets.
        songId = getArguments().getLong(ARG_SONG_ID);
        path = getArguments().getString(ARG_PATH);
        // SaveDialog's message comes here: the name as obj, the type as arg1
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                saveRingtone(msg.obj.toString(), msg.arg1);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        density = getResources().getDisplayMetrics().density;
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(new File(path).getName());
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        toolbar.getMenu().add(R.string.save).setIcon(android.R.drawable.ic_menu_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
        waveformView = view.findViewById(R.id.waveform);
        waveformView.setListener(this);
        startTimeView = view.findViewById(R.id.tv_start_time);
        endTimeView = view.findViewById(R.id.tv_end_time);
        infoView = view.findViewById(R.id.tv_info);
        playButton = view.findViewById(R.id.btn_play);
        pauseButton = view.findViewById(R.id.btn_pause);
        playButton.setOnClickListener(new PlayClickListener(this));
        pauseButton.setOnClickListener(new PauseClickListener(this));

        // Reset each time the view is created, so a reload starts with clean flags.
        loadingKeepGoing = true;
        loadingCancelled = false;
        lastProgressTime = currentTime();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogCancelListener(this));
        progressDialog.show();
        // Starts only after the views and the dialog exist, since EditorController dismisses the
        // dialog when it ends.
        new EditorController(this).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A save that finished while the fragment was not resumed closes it now.
        if (closePending) {
            closePending = false;
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Stops the sound whenever the editor leaves the screen.
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EditorController from handing on a file, drops any pending redraw so that no tick
        // runs after destroy, and frees the player.
        loadingKeepGoing = false;
        handler.removeCallbacks(displayTick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 823: back from the write-settings screen that WriteSettingsClickListener opened
        if (requestCode == 823) {
            // With the permission granted the default is set now; without it the save just
            // finishes.
            if (Settings.System.canWrite(activity)) {
                setAsDefault(pendingFileName, pendingType, pendingUri);
            } else {
                closeAfterSave(pendingFileName);
            }
        }
    }

    public long currentTime() {
        // Milliseconds from the monotonic clock, so changes to the wall-clock time do not affect
        // it.
        return System.nanoTime() / 1000000;
    }

    /**
     * Selects the first 30 seconds; LoadFileRunnable clamps the end to the file's length.
     */
    public void resetPositions() {
        startPos = 0;
        // At 44100 Hz and 1152 samples a frame, 30 s is 30 * 44100 / 1152 = 1148.4, which rounds
        // to frame 1148.
        endPos = waveformView.secondsToPixels(30.0);
    }

    public String formatTime(int pixels) {
        // The US locale keeps the decimal point a dot; frame 1148 at 44100 Hz and 1152 samples
        // shows 29.99.
        return String.format(Locale.US, "%.2f", waveformView.pixelsToSeconds(pixels));
    }

    /**
     * Moves the view to its offset goal or along a fling, follows and ends the playback, redraws
     * the waveform and the marker times, and comes back in 30 ms while anything moves.
     */
    public void updateDisplay() {
        int width = waveformView.getMeasuredWidth();
        if (isPlaying) {
            int now = mediaPlayer.getCurrentPosition();
            int playPos = waveformView.millisecsToPixels(now);
            waveformView.setPlayback(playPos);
            // When the play position leaves the visible range and no finger is down, it is
            // centred: with width 1000 and playPos 1500, offsetGoal becomes 1000.
            if (!touchDragging && (playPos < offset || playPos >= offset + width)) {
                offsetGoal = playPos - width / 2;
            }
            // Playback ends at the end marker, or when the player has stopped on its own.
            if (now >= playEndMsec || !mediaPlayer.isPlaying()) {
                pausePlayback();
            }
        }
        if (!touchDragging) {
            if (flingVelocity != 0) {
                // The pixels moved this tick: a velocity of 900 moves 30, and the velocity drops
                // by 80 a tick, so this fling ends on its twelfth tick.
                int step = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }
                // Reaching either end of the scroll range stops the fling at once.
                int moved = trapOffset(offset + step);
                if (moved != offset + step) {
                    flingVelocity = 0;
                }
                offset = moved;
                // Keeping the goal on the offset stops the easing branch from pulling the view
                // back.
                offsetGoal = offset;
            } else {
                // Otherwise the offset moves a tenth of the gap, at least one pixel: a gap of 55
                // moves 5, a gap of 7 moves 1.
                offsetGoal = trapOffset(offsetGoal);
                int diff = offsetGoal - offset;
                if (diff > 10) {
                    offset += diff / 10;
                } else if (diff > 0) {
                    offset++;
                } else if (diff < -10) {
                    offset += diff / 10;
                } else if (diff < 0) {
                    offset--;
                }
            }
        }
        waveformView.setParameters(startPos, endPos, offset);
        waveformView.invalidate();
        // The times are formatted again only when a marker moved.
        if (startPos != lastDisplayedStartPos) {
            startTimeView.setText(formatTime(startPos));
            lastDisplayedStartPos = startPos;
        }
        if (endPos != lastDisplayedEndPos) {
            endTimeView.setText(formatTime(endPos));
            lastDisplayedEndPos = endPos;
        }
        // At most one tick is pending; it is posted again while playing, flinging or easing, and
        // the chain stops once all of these settle.
        handler.removeCallbacks(displayTick);
        if (isPlaying || flingVelocity != 0 || offset != offsetGoal) {
            handler.postDelayed(displayTick, 30);
        }
    }

    private int trapOffset(int pos) {
        // Clamps to 0..maxPos - width; maxPos 3000, width 1000 and pos 2500 give 2000. When the
        // sound is narrower than the view the upper bound is negative and the result is 0.
        return Math.max(0, Math.min(pos, maxPos - waveformView.getMeasuredWidth()));
    }

    /**
     * Play: plays the selection from the start marker, stopping at the end marker.
     */
    public void playSelection() {
        // There is nothing to play before the file is loaded, and a tap during playback is
        // ignored.
        if (soundFile == null || isPlaying) {
            return;
        }
        try {
            // The player is made once and reused; it is stored only after prepare succeeds, so
            // after a failure it stays null and the next tap tries again.
            if (mediaPlayer == null) {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(path);
                player.prepare();
                mediaPlayer = player;
            }
            // updateDisplay checks the player against this time, because the player would
            // otherwise play on past the selection.
            playEndMsec = waveformView.pixelsToMillisecs(endPos);
            mediaPlayer.seekTo(waveformView.pixelsToMillisecs(startPos));
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(this, R.string.cannot_play_this_song);
            return;
        }
        // Reached only when starting succeeded.
        isPlaying = true;
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        updateDisplay();
    }

    /**
     * Pause: stops the playback of the selection.
     */
    public void pausePlayback() {
        // Works whether or not anything plays: it always resets the buttons and removes the play
        // line.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        isPlaying = false;
        waveformView.setPlayback(-1);
        waveformView.invalidate();
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * The toolbar's save item: asks for the name and type in SaveDialog, whose answer comes to
     * handler.
     */
    public void onSave() {
        if (soundFile == null) {
            return;
        }
        pausePlayback();
        // SaveDialog gets the file name without its extension as the default title, and a Message
        // aimed at handler.
        new SaveDialog(activity, getResources(), MediaUtils.stripExtension(new File(path).getName()), Message.obtain(handler)).show();
    }

    public void saveRingtone(CharSequence title, int type) {
        saveType = type;
        // The selection's length rounded to whole seconds: frames 0 to 1148 at 44100 Hz and 1152
        // samples are 29.99 s, giving 30.
        int duration = (int) (waveformView.pixelsToSeconds(endPos) - waveformView.pixelsToSeconds(startPos) + 0.5);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.progress_dialog_saving);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The marker positions are passed as they stand now; later marker moves do not change this
        // save.
        new SaveAudioThread(this, title, startPos, endPos, duration).start();
    }

    /**
     * Shows the error; its button closes the editor and tells saveCallback (ExitOnClickListener).
     */
    public void showErrorDialog(Exception e, CharSequence message) {
        // e may be null when there is only a message; then nothing is logged.
        if (e != null) {
            Log.e("EditorFragment", "Error: " + message, e);
        }
        // Because it cannot be cancelled, it is left only through its button and
        // ExitOnClickListener.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ExitOnClickListener(this))
                .setCancelable(false)
                .show();
    }

    /**
     * After a notification or ringtone is saved: keep it (SaveFileClickListener) or also set it as
     * the default sound of its type (WriteSettingsClickListener).
     */
    public void showSetDefaultDialog(String fileName, int type, Uri uri) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(type == 2 ? R.string.type_notification : R.string.type_ringtone)
                .setMessage(fileName)
                .setPositiveButton(R.string.set_as_default, null)
                .setNegativeButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
        // The listeners go on the buttons after show, because the buttons exist only then and a
        // button's own listener stops the dialog from closing by itself; each listener gets the
        // dialog so it can close it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new WriteSettingsClickListener(this, dialog, fileName, type, uri));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new SaveFileClickListener(this, dialog, fileName));
    }

    /**
     * Makes the saved file the default notification sound (type 2) or ringtone (type 3), then
     * finishes the save.
     */
    public void setAsDefault(String fileName, int type, Uri uri) {
        try {
            // Type 2 sets the notification sound; any other type sets the ringtone.
            RingtoneManager.setActualDefaultRingtoneUri(activity,
                    type == 2 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE, uri);
        } catch (Throwable t) {
            // A failure only shows a message; the save still completes below.
            t.printStackTrace();
            showMessage(this, R.string.msg_cannot_set_ringtone);
        }
        closeAfterSave(fileName);
    }

    private void closeAfterSave(String fileName) {
        // The listener is told before the editor closes.
        saveCallback.onResult(fileName);
        Toast.makeText(activity, getString(R.string.save_file_success) + " " + fileName, Toast.LENGTH_SHORT).show();
        // After the settings screen, onActivityResult runs before onResume, so resumed can still
        // be false here.
        if (resumed) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            closePending = true;
        }
    }

    @Override
    public void waveformTouchStart(float x) {
        touchDragging = true;
        touchStart = x;
        touchInitialOffset = offset;
        touchInitialStartPos = startPos;
        touchInitialEndPos = endPos;
        flingVelocity = 0;
        // The touched frame: view x plus the scroll offset.
        int pos = offset + (int) x;
        int toStart = Math.abs(pos - startPos);
        int toEnd = Math.abs(pos - endPos);
        // A touch farther than the slop from both markers scrolls the view; otherwise the nearer
        // marker is dragged. On a tie, as when both markers share a frame, a touch at or right of
        // it takes the end marker and one left of it the start marker, so the two can be pulled
        // apart.
        if (Math.min(toStart, toEnd) > waveformView.getMarkerTouchSlop()) {
            dragMode = DRAG_SCROLL;
        } else if (toEnd < toStart || (toEnd == toStart && pos >= endPos)) {
            dragMode = DRAG_END;
        } else {
            dragMode = DRAG_START;
        }
    }

    @Override
    public void waveformTouchMove(float x) {
        // Total movement since touch down, in pixels, which are frames.
        int delta = (int) (x - touchStart);
        if (dragMode == DRAG_START) {
            // Start stays in 0..endPos and end in startPos..maxPos, so the markers never cross.
            startPos = Math.max(0, Math.min(touchInitialStartPos + delta, endPos));
        } else if (dragMode == DRAG_END) {
            endPos = Math.max(startPos, Math.min(touchInitialEndPos + delta, maxPos));
        } else {
            // The content moves with the finger: dragging right lowers the offset.
            offset = trapOffset(touchInitialOffset - delta);
            offsetGoal = offset;
        }
        updateDisplay();
    }

    @Override
    public void waveformTouchEnd() {
        touchDragging = false;
        // The view stays where the finger left it.
        offsetGoal = offset;
        updateDisplay();
    }

    @Override
    public void waveformFling(float velocityX) {
        touchDragging = false;
        offsetGoal = offset;
        // Only a scroll drag flings; a marker drag just ends. The sign is flipped so that a
        // leftward swipe, with negative velocityX, raises the offset.
        if (dragMode == DRAG_SCROLL) {
            flingVelocity = (int) -velocityX;
        }
        updateDisplay();
    }
}
