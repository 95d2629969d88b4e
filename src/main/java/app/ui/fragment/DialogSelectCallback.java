package app.ui.fragment;

import app.model.Category;
import app.model.Song;
import app.ui.adapter.PlaylistAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Playlist choice handler: closes the dialog first, then adds the captured song to the chosen
 * playlist, passing addPlayingList through unchanged.
 */
public final class DialogSelectCallback implements PlaylistAdapter.ItemClickListener {
    public final MiniBarFragment owner;
    public final BottomSheetDialog dialog;
    public final Song song;
    public final boolean addPlayingList;

    @Override
    public final void onItemClick(Category category) {
        dialog.dismiss();
        owner.addToPlaylist(category, song, addPlayingList);
    }

    public DialogSelectCallback(MiniBarFragment owner, BottomSheetDialog dialog, Song song, boolean addPlayingList) {
        this.owner = owner;
        this.dialog = dialog;
        this.song = song;
        this.addPlayingList = addPlayingList;
    }
}
