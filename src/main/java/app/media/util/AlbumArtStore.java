package app.media.util;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Where album art pictures are registered with the media provider, and the file preparation for
 * writing one.
 */
public class AlbumArtStore {

    public static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Makes sure the file at path exists and can be written, creating its folders; false when it
     * cannot be.
     */
    public static boolean prepareFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            if (!file.exists() && !file.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return file.canWrite();
    }
}
