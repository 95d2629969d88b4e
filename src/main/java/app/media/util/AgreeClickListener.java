package app.media.util;

import android.content.DialogInterface;

/**
 * The single agree button of the "needs access" notice shown when a storage grant cannot be
 * persisted. It only closes the notice; no new request is made from here.
 */
public final class AgreeClickListener implements DialogInterface.OnClickListener {

    public AgreeClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
