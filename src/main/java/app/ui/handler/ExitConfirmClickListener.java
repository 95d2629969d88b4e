/*
 * Click listener for an exit prompt: it dismisses its dialog, then finishes the MainActivity it
 * holds, which closes that screen.
 */
package app.ui.handler;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zaldetor.musicplayer.ui.activity.MainActivity;

import java.util.Objects;

public final class ExitConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Dialog exitDialog = this.dialog;
        // Throws NullPointerException before the dialog is dismissed if no activity was supplied.
        Objects.requireNonNull(mainActivity);
        exitDialog.dismiss();
        ((Activity) mainActivity).finish();
    }

    public ExitConfirmClickListener(MainActivity mainActivity, Dialog exitDialog) {
        this.activity = mainActivity;
        this.dialog = exitDialog;
    }
}
