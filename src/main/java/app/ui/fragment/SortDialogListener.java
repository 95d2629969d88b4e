package app.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.media.util.PreferenceUtils;

import com.zaldetor.music.musicplayer.R;

/**
 * Opens the sort menu as a borderless dialog anchored at the top end of the window just below
 * sortLabel, with no dim behind it. It highlights the saved choice and wires each of the six
 * options to a listener that receives the owner fragment and this dialog. Mode 1 is title, 2 is
 * artist and 3 is created time. A direction of 1 means ascending and any other value means
 * descending. For example, mode 2 with direction 1 highlights only "Artist A-Z", and a mode
 * outside 1 to 3 highlights none. Each click builds a new dialog.
 */
public final class SortDialogListener implements View.OnClickListener {
    public final SongsFragment owner;

    public SortDialogListener(SongsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        SongsFragment owner = this.owner;
        Dialog dialog = new Dialog(owner.hostActivity);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_short);
        Window window = dialog.getWindow();
        if (window != null) {
            // A fully transparent background, so only the layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            // top-end corner, just below the header
            attributes.gravity = 8388661;
            // The vertical offset equals sortLabel's height, so the menu sits under it.
            attributes.y = owner.sortLabel.getHeight();
            // no dimming behind the dialog
            attributes.flags &= ~2;
            window.setAttributes(attributes);
        }
        TextView titleAz = (TextView) dialog.findViewById(R.id.tv_title_az);
        TextView titleZa = (TextView) dialog.findViewById(R.id.tv_title_za);
        TextView artistAz = (TextView) dialog.findViewById(R.id.tv_artist_az);
        TextView artistZa = (TextView) dialog.findViewById(R.id.tv_artist_za);
        TextView createdAscending = (TextView) dialog.findViewById(R.id.tv_created_time_ascending);
        TextView createdDescending = (TextView) dialog.findViewById(R.id.tv_created_time_descending);
        View createdAscendingButton = dialog.findViewById(R.id.btn_created_time_ascending);
        View createdDescendingButton = dialog.findViewById(R.id.btn_created_time_descending);
        // The A-Z and Z-A labels are built in code from the title and artist strings.
        titleAz.setText(owner.getString(R.string.title) + " A-Z");
        titleZa.setText(owner.getString(R.string.title) + " Z-A");
        artistAz.setText(owner.getString(R.string.artist) + " A-Z");
        artistZa.setText(owner.getString(R.string.artist) + " Z-A");
        int sortType = PreferenceUtils.getSortMode(owner.hostActivity);
        boolean ascending = PreferenceUtils.getSortDirection(owner.hostActivity) == 1;
        titleAz.setTextColor(ContextCompat.getColor(owner.hostActivity, sortType == 1 && ascending ? R.color.colorAccent : R.color.white));
        titleZa.setTextColor(ContextCompat.getColor(owner.hostActivity, sortType == 1 && !ascending ? R.color.colorAccent : R.color.white));
        artistAz.setTextColor(ContextCompat.getColor(owner.hostActivity, sortType == 2 && ascending ? R.color.colorAccent : R.color.white));
        artistZa.setTextColor(ContextCompat.getColor(owner.hostActivity, sortType == 2 && !ascending ? R.color.colorAccent : R.color.white));
        createdAscending.setTextColor(ContextCompat.getColor(owner.hostActivity, sortType == 3 && ascending ? R.color.colorAccent : R.color.white));
        createdDescending.setTextColor(ContextCompat.getColor(owner.hostActivity, sortType == 3 && !ascending ? R.color.colorAccent : R.color.white));
        titleAz.setOnClickListener(new ModeDialogClickListener(owner, dialog));
        titleZa.setOnClickListener(new SortOrderDialogListener(owner, dialog));
        artistAz.setOnClickListener(new SortArtistAzListener(owner, dialog));
        artistZa.setOnClickListener(new SortArtistZaListener(owner, dialog));
        // The created-time listeners sit on the button views, not on the text views that carry the
        // highlight.
        createdAscendingButton.setOnClickListener(new DefaultSortClickListener(owner, dialog));
        createdDescendingButton.setOnClickListener(new SortCreatedDescendingListener(owner, dialog));
        dialog.show();
    }
}
