/*
 * Opens the system image picker over the shared external image store for a ThemeFragment when its
 * view is tapped.
 */
package app.ui.fragment;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

public final class PickImageClickListener implements
        View.OnClickListener {

    public final ThemeFragment owner;


    public PickImageClickListener(ThemeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The picked image comes back to the owner's onActivityResult under request code 724.
        owner.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 724);
    }
}
