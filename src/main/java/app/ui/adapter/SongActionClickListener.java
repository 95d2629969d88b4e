package app.ui.adapter;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.model.Song;

/**
 * Handles the set-as-ringtone option. It closes the sheet and, if the adapter has an action
 * listener, passes it the song and the row position captured when this listener was created.
 */
public final class SongActionClickListener implements View.OnClickListener {
    public final SongAdapter owner;
    public final BottomSheetDialog dialog;
    public final Song song;
    public final int position;

    public SongActionClickListener(
            SongAdapter owner,
            BottomSheetDialog dialog,
            Song song,
            int position)
    {
        this.owner = owner;
        this.dialog = dialog;
        this.song = song;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // With no listener set, the click only closes the sheet.
        SongAdapter.OnSongActionListener listener = owner.actionListener;
        if (listener != null) {
            // The position is the one saved at construction, so it can be stale if rows moved
            // while the sheet was open.
            listener.onSetAsRingtone(song, position);
        }
    }
}
