/*
 * Click listener that dismisses the dialog passed to its constructor each time the view is
 * clicked.
 */
package app.ui.handler;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

import com.zaldetor.musicplayer.ui.activity.MainActivity;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public final void onClick(View view) {
        Handler handler = MainActivity.uiHandler;
        this.dialog.dismiss();
    }

    public DismissDialogClickListener(Dialog shownDialog) {
        this.dialog = shownDialog;
    }
}
