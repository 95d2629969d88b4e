/*
 * Button handler that makes a saved file a system default. It dismisses its dialog and calls
 * setAsDefault with the file name, type and URI. On M and later, if the app cannot yet write
 * system settings, it stores those three values in the fragment's pending fields instead. It then
 * opens the system write-settings screen for this package with request code 823, and setAsDefault
 * is not called here.
 */
package app.editor;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

public final class WriteSettingsClickListener implements View.OnClickListener {
    public final EditorFragment owner;
    public final Dialog dialog;
    public final String fileName;
    public final int type;
    public final Uri uri;

    public WriteSettingsClickListener(EditorFragment editorFragment, Dialog dialog, String fileName, int type, Uri uri) {
        this.owner = editorFragment;
        this.dialog = dialog;
        this.fileName = fileName;
        this.type = type;
        this.uri = uri;
    }

    @Override
    public final void onClick(View view) {
        EditorFragment editLaunchFragment = this.owner;
        Dialog dialog = this.dialog;
        String fileName = this.fileName;
        int type = this.type;
        Uri uri = this.uri;

        dialog.dismiss();

        // Before M there is no runtime check here, so setAsDefault runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(editLaunchFragment.activity)) {
                // remember the request and ask for the write-settings permission first
                editLaunchFragment.pendingFileName = fileName;
                editLaunchFragment.pendingType = type;
                editLaunchFragment.pendingUri = uri;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("package:");
                stringBuilder.append(editLaunchFragment.activity.getPackageName());
                // A package: URI with this app's name points the settings screen at this app.
                intent.setData(Uri.parse(stringBuilder.toString()));
                editLaunchFragment.startActivityForResult(intent, 823);
                return;
            }
        }
        editLaunchFragment.setAsDefault(fileName, type, uri);
    }
}
