/*
 * Opens a bottom sheet for picking songs to add to the host PlaylistFragment: it gives the host a
 * fresh empty song list, stores the sheet's save button and progress bar on the host, wires the
 * hide and save buttons, puts a SongListAdapter over that list and starts the host's LoadSongsTask
 * on the thread pool before showing the sheet.
 */
package app.ui.fragment;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongListAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.zaldetor.music.musicplayer.R;

import java.util.ArrayList;

/**
 * Click listener for the add song button.
 */
public final class AddSongClickListener implements View.OnClickListener {
    public final PlaylistFragment host;

    @Override
    public final void onClick(View view) {
        // The old list is emptied before a new one replaces it, so an adapter still holding the
        // old list sees no stale songs.
        if (host.allSongs != null) host.allSongs.clear();
        host.allSongs = new ArrayList<>();
        View layout = LayoutInflater.from(host.hostActivity).inflate(R.layout.dialog_add_song, null);
        BottomSheetDialog dialog = new BottomSheetDialog(host.hostActivity, R.style.dialogBottomSheet);
        dialog.setContentView(layout);
        View d = ((View) layout.getParent());
        // Color 0 is fully transparent, so the sheet container's own background does not show
        // behind the layout.
        d.setBackgroundColor(0);
        // button hide.
        View btnHide = dialog.findViewById(R.id.btn_hide);
        // save button.
        host.saveButton = dialog.findViewById(R.id.tv_save);
        // progress bar.
        host.progressBar = dialog.findViewById(R.id.progressBar);

        btnHide.setOnClickListener(new DismissDialogListener(dialog));
        host.saveButton.setVisibility(View.GONE);
        host.saveButton.setOnClickListener(new AddToPlaylistListener(host, dialog));
        // list of songs to pick from.
        host.listAdapter = new SongListAdapter(host.hostActivity, host.allSongs);
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(host.hostActivity));
        recyclerView.setAdapter(host.listAdapter);
        host.new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        dialog.show();
    }

    public AddSongClickListener(PlaylistFragment host) {
        this.host = host;
    }
}
