/*
 * Click handler that stores folder sort type 2, has MyApplication re-sort its folders, copies them
 * into the fragment's list, refreshes the fragment's adapter when one is set and closes the
 * dialog.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.media.util.PreferenceUtils;
import com.zaldetor.musicplayer.application.MyApplication;

public final class FolderSortZaListener implements View.OnClickListener {
    public final FolderFragment owner;
    public final Dialog dialog;

    public FolderSortZaListener(FolderFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        FolderFragment owner = this.owner;
        Dialog dialog = this.dialog;
        PreferenceUtils.saveFolderSortType(owner.hostActivity, 2);
        MyApplication.sortFolders(owner.hostActivity);
        // The fragment's list object is kept and refilled in place rather than replaced by a new
        // list.
        owner.folders.clear();
        owner.folders.addAll(MyApplication.getFolders());
        RecyclerView.Adapter folderAdapter = owner.adapter;
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
