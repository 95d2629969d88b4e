/*
 * Turns a Dexter multi-permission report into an action: if every permission is granted, the
 * stored request code goes to the callback when one exists; otherwise a dialog offers the app's
 * settings page or Cancel.
 */
package app.permission;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.zaldetor.music.musicplayer.R;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class PermissionsListener implements MultiplePermissionsListener {
    public final PermissionCallback callback;

    public final int requestCode;

    public final Activity activity;

    public final boolean showSettings;

    public PermissionsListener(PermissionCallback callback, int requestCode, Activity context, boolean showSettings) {
        this.callback = callback;
        this.requestCode = requestCode;
        this.activity = context;
        this.showSettings = showSettings;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                   PermissionToken token) {
        // Lets Dexter go on to the system request without showing any rationale first.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            if (this.callback != null) {
                this.callback.onPermissionResult(this.requestCode);
            }
        } else {
            // showSettings decides only whether Cancel finishes the activity, not whether the
            // settings button appears.
            FinishOnClickListener finishListener = new FinishOnClickListener(showSettings, activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Dialog title, message and the two buttons are set on the builder's parameters
            builder.setTitle(activity.getString(R.string.title_need_permissions));
            builder.setMessage(activity.getString(R.string.msg_need_permission));
            // Settings opens with request code 1000, apart from this listener's requestCode, so
            // the activity's result handler receives 1000.
            builder.setPositiveButton(activity.getString(R.string.settings), new SettingsClickListener(activity, 1000));
            builder.setNegativeButton(activity.getString(R.string.cancel), finishListener);
            // Not cancelable, so back or an outside tap can't dismiss it and the user must pick a
            // button.
            builder.setCancelable(false);
            builder.create().show();
        }
    }
}
