/*
 * Closes the open folder song list. If the fragment in the folder container is a visible
 * SongFolderFragment, it is popped from FolderFragment's child back stack. The parent's sort
 * button is then shown again.
 */
package app.ui.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zaldetor.music.musicplayer.R;

public final class CloseFolderClickListener implements View.OnClickListener {
    public final SongFolderFragment fragment;

    public CloseFolderClickListener(SongFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.folderCallback != null) {
            // folderCallback must be a FolderFragment here, or the cast throws.
            FolderFragment folder = (FolderFragment) fragment.folderCallback;
            Fragment current = folder.getChildFragmentManager().findFragmentById(R.id.fragmentFolder);
            if (current != null && current.isVisible() && current instanceof SongFolderFragment) {
                // The pop looks up its entry by this class name and passes flag 1
                // (POP_BACK_STACK_INCLUSIVE), so that entry and every entry above it are removed.
                String tag = current.getClass().getName();
                FragmentManager fm = folder.getChildFragmentManager();
                // pop this folder's entry from the back stack
                fm.popBackStack(tag, 1);
            }

            View sortButton = folder.sortButton;
            if (sortButton != null) sortButton.setVisibility(View.VISIBLE);
        }
    }
}
