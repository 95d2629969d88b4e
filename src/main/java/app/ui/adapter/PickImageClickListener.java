/*
 * Handles the change-album-art option. It closes the sheet and, when the adapter has an action
 * listener, treats that listener as the AlbumsFragment. It records the album's id on the fragment
 * and starts the system gallery picker from it, so the chosen image comes back to the fragment
 * under request code 743.
 */
package app.ui.adapter;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.model.Album;
import app.ui.fragment.AlbumsFragment;

public final class PickImageClickListener implements View.OnClickListener {
    public final AlbumListAdapter owner;
    public final BottomSheetDialog dialog;
    public final Album album;

    public PickImageClickListener(
            AlbumListAdapter owner,
            BottomSheetDialog dialog,
            Album album)
    {
        this.owner = owner;
        this.dialog = dialog;
        this.album = album;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // With no listener set, the click only closes the sheet.
        AlbumListAdapter.AlbumActionListener listener = owner.listener;
        if (listener != null) {
            // The cast requires the listener to be an AlbumsFragment; any other implementation
            // would throw ClassCastException.
            AlbumsFragment fragment = (AlbumsFragment) listener;
            // The id is stored before the picker opens, because the picked image arrives later in
            // the fragment and not in this listener.
            fragment.selectedAlbumId = album.id;
            // Let the user pick a new album cover from the gallery
            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 743);
        }
    }
}
