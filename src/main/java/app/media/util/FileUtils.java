package app.media.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File-system helpers for the folder scan.
 */
public class FileUtils {

    /**
     * The root path of every storage volume the app can see; the primary storage comes first.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return paths;
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            // An app directory looks like <root>/Android/data/<package>/files.
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            paths.add(index > 0 ? path.substring(0, index) : path);
        }
        return paths;
    }

    /**
     * The entries of a directory; null when it is not a readable directory.
     */
    public static File[] getChildFiles(File directory) {
        if (directory == null) {
            return null;
        }
        return directory.listFiles();
    }
}
