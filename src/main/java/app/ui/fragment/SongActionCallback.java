/*
 * Receives the editor's outcome for NowPlayingFragment. A saved file path is added to the library,
 * and message 17 is sent to the main UI handler. A failure shows an error toast instead.
 */
package app.ui.fragment;

import android.os.Handler;
import android.widget.Toast;

import com.zaldetor.music.musicplayer.R;
import com.zaldetor.musicplayer.application.MyApplication;
import com.zaldetor.musicplayer.ui.activity.MainActivity;

import app.editor.EditorFragment;

public class SongActionCallback implements EditorFragment.ResultListener {

    public final NowPlayingFragment owner;

    public SongActionCallback(NowPlayingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String resultPath) {
        MyApplication.addSong(owner.hostActivity, resultPath);
        // The static handler may be null, in which case the message is skipped and the song is
        // still added.
        Handler uiHandler = MainActivity.uiHandler;
        if (uiHandler != null)
            uiHandler.sendEmptyMessage(17);
    }

    @Override
    public void onError() {
        Toast.makeText(owner.hostActivity, owner.hostActivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }
}
