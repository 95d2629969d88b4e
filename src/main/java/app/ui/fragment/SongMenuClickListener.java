/*
 * Opens a popup menu anchored to the given view with the now-playing "more" options, and a new
 * menu is built on every click. The add-to-playlist and clear-queue titles pass through
 * owner.wrapColorTag with white and are rendered by Html.fromHtml. Item clicks go to a
 * QueueMenuListener built for the same NowPlayingFragment.
 */
package app.ui.fragment;

import android.text.Html;
import android.view.View;
import android.widget.PopupMenu;

import com.zaldetor.music.musicplayer.R;

public final class SongMenuClickListener implements View.OnClickListener {
    public final NowPlayingFragment owner;
    public final View anchor;

    public SongMenuClickListener(NowPlayingFragment owner, View anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public final void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(owner.hostActivity, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more_dialog_playing, popupMenu.getMenu());
        // Both titles use the same white colour tag, so changing one item's colour means editing
        // only its own call here.
        popupMenu.getMenu().findItem(R.id.btn_add_to_playlist).setTitle(Html.fromHtml(owner.wrapColorTag
                (owner.hostActivity.getString(R.string.add_to_playlist), "#ffffff")));
        popupMenu.getMenu().findItem(R.id.btn_clear_queue).setTitle(Html.fromHtml(owner.wrapColorTag
                (owner.hostActivity.getString(R.string.clear_queue), "#ffffff")));
        popupMenu.setOnMenuItemClickListener(new QueueMenuListener(owner));
        popupMenu.show();
    }
}
