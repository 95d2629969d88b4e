/*
 * Reacts to a Dexter permission request error by showing a short toast; the error's details are
 * not used.
 */
package app.permission;

import android.app.Activity;
import android.widget.Toast;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequestErrorListener;

public class PermissionErrorHandler implements PermissionRequestErrorListener {

    public final Activity activity;

    public PermissionErrorHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(DexterError error) {
        // The toast is built on the activity's application context, so the stored activity must be
        // non-null.
        Toast.makeText(activity.getApplicationContext(),
                "Error occurred! ", Toast.LENGTH_SHORT).show();
    }
}
