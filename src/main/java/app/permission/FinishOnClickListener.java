/*
 * Dialog button handler that finishes the given activity when clicked, but only if it was built
 * with finishOnClick true; with false, a click has no effect here.
 */
package app.permission;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final boolean finishOnClick;
    public final Activity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        boolean shouldFinish = this.finishOnClick;
        Activity mainActivity = this.activity;
        if (shouldFinish) {
            mainActivity.finish();

        }
    }

    public FinishOnClickListener(boolean finishOnClick, Activity mainActivity) {
        this.finishOnClick = finishOnClick;
        this.activity = mainActivity;
    }
}
