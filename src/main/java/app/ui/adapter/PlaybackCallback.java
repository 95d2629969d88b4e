/*
 * Receives the editor's outcome for songs opened from a SongAdapter. On success, the result
 * message is handed to MyApplication.addSong and the main screen is signalled with message 17 if
 * its handler exists. On error, a generic error toast is shown with the adapter's context.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.editor.EditorFragment;

public class PlaybackCallback implements EditorFragment.ResultListener {

    public final SongAdapter owner;

    @Override
    public void onResult(@NonNull String message) {

        // The message string is passed as is, with the adapter's context, before the UI is
        // signalled.
        MyApplication.addSong(owner.context, message);

        // MainActivity.uiHandler is static and may be null, so the signal is skipped when no
        // handler is set.
        Handler handler = MainActivity.uiHandler;
        if (handler != null) {
            handler.sendEmptyMessage(17);
        }
    }

    @Override
    public void onError() {
        Context context = owner.context;
        app.ui.util.AppUtils.showToastFromResource(context, R.string.error, context, Toast.LENGTH_SHORT);
    }

    public PlaybackCallback(SongAdapter owner) {
        this.owner = owner;
    }
}
