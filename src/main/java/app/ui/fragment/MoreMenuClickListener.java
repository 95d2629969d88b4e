/*
 * Click handler that opens a popup menu anchored to the stored view. The add-to-playlist and
 * clear-queue item titles are rendered as white HTML text through the fragment's
 * formatColoredText. Item clicks go to a SongMenuListener bound to the same fragment.
 */
package app.ui.fragment;

import android.text.Html;
import android.view.View;
import android.widget.PopupMenu;

import com.zaldetor.music.musicplayer.R;

import java.util.Objects;

public final class MoreMenuClickListener implements View.OnClickListener {
    public final MiniBarFragment playingFragment;
    public final View anchorView;

    public MoreMenuClickListener(MiniBarFragment playingFragment, View anchorView) {
        this.playingFragment = playingFragment;
        this.anchorView = anchorView;
    }

    @Override
    public final void onClick(View view) {
        MiniBarFragment owner = this.playingFragment;
        View anchor = this.anchorView;
        // Throws NullPointerException straight away when no fragment was given, before the popup
        // needs its hostActivity.
        Objects.requireNonNull(owner);
        PopupMenu popup = new PopupMenu(owner.hostActivity, anchor);
        popup.getMenuInflater().inflate(R.menu.menu_more_dialog_playing, popup.getMenu());
        popup.getMenu().findItem(R.id.btn_add_to_playlist).setTitle(Html.fromHtml(owner.formatColoredText(owner.hostActivity.getString(R.string.add_to_playlist), "#ffffff")));
        popup.getMenu().findItem(R.id.btn_clear_queue).setTitle(Html.fromHtml(owner.formatColoredText(owner.hostActivity.getString(R.string.clear_queue), "#ffffff")));
        popup.setOnMenuItemClickListener(new SongMenuListener(owner));
        popup.show();
    }
}
