package app.editor;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

/**
 * Sets the saved file as a default sound, first requesting the write-settings permission when it
 * is missing.
 */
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
        dialog.dismiss();

        // Before API 23 the write-settings check does not exist, so setAsDefault runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(owner.activity)) {
                // remember the request and ask for the write-settings permission first
                owner.pendingFileName = fileName;
                owner.pendingType = type;
                owner.pendingUri = uri;
                // The package: URI opens the settings page for this app rather than the general
                // list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + owner.activity.getPackageName()));
                // 823 identifies this request when its result comes back; the pending fields hold
                // what to apply then.
                owner.startActivityForResult(intent, 823);
                return;
            }
        }
        owner.setAsDefault(fileName, type, uri);
    }
}
