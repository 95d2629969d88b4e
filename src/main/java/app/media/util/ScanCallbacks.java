package app.media.util;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Holds no state, so the single INSTANCE can be shared by every scan request. A finished scan is
 * only logged.
 */
public final class ScanCallbacks implements MediaScannerConnection.OnScanCompletedListener {
    public static final ScanCallbacks INSTANCE = new ScanCallbacks();

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.d("ExternalStorage", "Scanned " + path + ":");
        Log.d("ExternalStorage", "-> uri=" + uri);
    }
}
