/*
 * Dialog button handler that opens the system details page for this app's own package and waits
 * for a result under the stored request code.
 */
package app.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int requestCode;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity host = this.activity;
        int code = this.requestCode;
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Uri.fromParts with the package scheme builds package:<name> from getPackageName(), the
        // form the app details screen expects.
        intent.setData(Uri.fromParts("package", host.getPackageName(), null));
        host.startActivityForResult(intent, code);
    }

    public SettingsClickListener(Activity mainActivity, int requestCode) {
        this.activity = mainActivity;
        this.requestCode = requestCode;
    }
}
