/*
 * Checks and obtains write access to folders on removable SD card storage through the Storage
 * Access Framework, and deletes files there. ensureWritable uses getStorageRoot, through
 * isOnExternalStorage, to decide whether a path lies on a secondary volume. For such a folder it
 * tries a plain write check, then a DocumentFile that getDocumentFile resolves from a tree URI
 * saved in shared preferences, and otherwise starts a folder-grant request, either directly
 * through the volume or through showAccessDialog. That request stores pendingPath and
 * lastRequestTime in static fields for the code that handles the activity result.
 * deleteRecursively falls back to getDocumentFile when File.delete fails.
 */
package app.media.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.zaldetor.music.musicplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Everything here is for SD card access on API 19+ using SAF (Storage Access Framework)

public final class StorageAccess {

    // Path of the folder whose SD card access was last requested
    public static String pendingPath = "";
    // Time of the last access request
    public static long lastRequestTime = 500;
    /**
     * Request code passed to every startActivityForResult call here, so the activity's
     * onActivityResult can recognise the returned tree grant.
     */
    private final static int SAF_INIT_REQUEST_CODE = 1357;

    // returns 0 = no access; 1 = access; 2 = access requested
    public static int ensureWritable(Fragment frag, AppCompatActivity activity, File file) {
//        Files that are not on the SD card only need the plain write check
        if (!isOnExternalStorage(file, activity))
            return file.canWrite() ? 1 : 0;

        // On the SD card only an existing directory can be made writable here; a missing path or a
        // plain file gives 0 without any request.
        if (!file.exists() || !file.isDirectory())
            return 0;

        boolean bExists = file.exists();
        boolean writable = false;
        if (bExists && file.isDirectory()) {
            // A direct write check comes first; only when it fails is the SAF tree consulted, with
            // isDirectory true so missing folders along the way are created in the tree.
            if (file.canWrite()) {
                writable = true;
            } else {
                DocumentFile docFile = getDocumentFile(activity, file, true);
                if (docFile != null && docFile.canWrite())
                    writable = true;
            }
        }

        if (writable)
            return 1;

        // From Android N the removable volume itself builds the grant intent; below N a dialog
        // leads the user to the system picker instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = null;

            if (sm != null) {
                final List<StorageVolume> volumes = sm.getStorageVolumes();
                // If several volumes are removable, the last one listed is used.
                for (final StorageVolume vol : volumes) {
                    if (vol.isRemovable()) {
                        volume = vol;
                    }
                    vol.getDescription(activity);
                }
            }
            if (volume != null) {
                // From Q the volume's open-document-tree intent is used; on N to P
                // createAccessIntent(null) asks for the whole volume.
                final Intent intent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? volume.createOpenDocumentTreeIntent() : volume.createAccessIntent(null);
                // Recorded before launching so the result handler can tell which folder the grant
                // was for and when it was asked.
                lastRequestTime = System.currentTimeMillis();
                pendingPath = file.getPath();
                activity.startActivityForResult(intent, SAF_INIT_REQUEST_CODE);
                return 2;
            }
        } else {
            showAccessDialog(null, activity, file.getPath());
        }

        // 2 tells the caller to wait for a result rather than treat the folder as unwritable.
        return 2;
    }

    /**
     * Shows a dialog naming the folder; Open launches the system tree picker so the user can grant
     * access, with the result coming back under SAF_INIT_REQUEST_CODE.
     */
    public static void showAccessDialog(Fragment frag, AppCompatActivity activity, String file) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.needsaccess);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // When the inflater service is unavailable no dialog is shown at all.
        if (inflater != null) {
            View view = inflater.inflate(R.layout.lexadrawer, null);
            builder.setView(view);

            TextView description = view.findViewById(R.id.description);
            // The text is the first summary string, then the folder path on its own line, then the
            // second summary string.
            String text = activity.getResources().getString(R.string.needsaccesssummary) + "\n"
                    + file + "\n"
                    + activity.getResources().getString(R.string.needsaccesssummary1);
            description.setText(text);

            builder.setPositiveButton(R.string.open,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_OPEN_DOCUMENT_TREE exists only from Lollipop, so below that
                            // the button does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // On N and above the picker opens from the primary storage
                                    // volume; on Lollipop and Marshmallow a plain tree intent is
                                    // sent.
                                    Intent intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
                                    activity.startActivityForResult(intent, SAF_INIT_REQUEST_CODE, null);
                                } else
                                    activity.startActivityForResult(new Intent(
                                            Intent.ACTION_OPEN_DOCUMENT_TREE), SAF_INIT_REQUEST_CODE);
                            }
                        }
                    }
            );
            // Cancel only closes the dialog; no request is started.
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * True only when getStorageRoot finds a secondary or fallback root that prefixes the file's
     * canonical path, so files on primary shared storage give false.
     */
    @TargetApi(19)
    public static boolean isOnExternalStorage(File file, Context context) {
        return (getStorageRoot(file, context) != null);
    }

    // Walks the granted SD card tree down to the file, creating missing parts on the way
    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory) {
        // Files outside every known SD card root give null, since no tree grant can cover them.
        String documentPath = getStorageRoot(file, context);
        if (documentPath == null)
            return null;

        String fullPath;
        try {
            // The canonical path is cut to the part below the root: root /storage/card and file
            // /storage/card/Music/Rock give Music/Rock, while the root itself gives null and the
            // tree's top document is returned.
            fullPath = file.getCanonicalPath();
            Log.d("TEST_FOLDER", "fullPath=" + fullPath);
            if (!documentPath.equals(fullPath))
                fullPath = fullPath.substring(documentPath.length() + 1);
            else
                fullPath = null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        SharedPreferences sharedP = context.getSharedPreferences(
                "SHARE_PREFERENCES", android.content.Context.MODE_PRIVATE);
        // Without a saved tree URI there is no grant to walk, so null is returned.
        String treeUri = sharedP.getString("SHARE_SD_CARD_URI_RESULT", null);
        if (treeUri == null) {
            return null;
        }

        Uri treeUri1 = Uri.parse(treeUri);
        // The tree URI becomes the document URI of the tree's top folder, the starting node of the
        // walk.
        DocumentFile documentFile = DocumentFile.fromTreeUri(context,
                DocumentsContract.buildDocumentUriUsingTree(treeUri1,
                        DocumentsContract.getTreeDocumentId(treeUri1)));

        if (fullPath == null)
            return documentFile;

        String[] parts = fullPath.split("\\/");

        Log.d("TEST_FOLDER", "relativePath=" + fullPath + "_len=" + parts.length);

        // The walk stops early once the current node is missing (a part could not be made) or is
        // not a directory.
        for (int i = 0; i < parts.length && documentFile != null && documentFile.isDirectory(); i++) {

            DocumentFile nextDocument = documentFile.findFile(parts[i]);
            Log.d("TEST_FOLDER", "part " + i + ": " + parts[i]);

            if (nextDocument == null) {
                // Each missing intermediate part becomes a folder; the last part becomes a folder
                // when isDirectory is true, otherwise a file with MIME type image.
                if ((i < parts.length - 1) || isDirectory) {
                    nextDocument = documentFile.createDirectory(parts[i]);
                } else {
                    nextDocument = documentFile.createFile("image", parts[i]);
                }
            }
            // A failed lookup and create leaves null here, which ends the loop and makes the
            // method return null.
            documentFile = nextDocument;
        }

        return documentFile;
    }

    // Returns the root of the secondary (SD card) storage that holds the file, or null
    @TargetApi(19)
    public static String getStorageRoot(File file, Context context) {
        // getExternalFilesDirs lists the app's files folder on each volume; null entries for
        // unavailable volumes and the primary one are skipped, leaving secondary volumes.
        List<String> result = new ArrayList<String>();
        File[] files = context.getExternalFilesDirs("external");
        for (File file1 : files) {
            if (file1 == null) {
                continue;
            }
            if (file1.equals(context.getExternalFilesDir("external"))) {
                continue;
            }
            // The volume root is everything before /Android/data:
            // /storage/1A2B-3C4D/Android/data/pkg/files/external gives /storage/1A2B-3C4D.
            int index = file1.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) {
                Log.d("ContentValues", "Unexpected external file dir: " + file1.getAbsolutePath());
            } else {
                String path = file1.getAbsolutePath().substring(0, index);
                try {
                    // Canonicalised to match the file's canonical path compared below; on failure
                    // the path is kept as it was.
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result.add(path);
            }
        }
        if (result.isEmpty()) {
            // With no secondary volume found, this fixed root is tried instead.
            result.add("/storage/sdcard1");
        }

        String[] fileRoots = result.toArray(new String[0]);
        for (String fileRoot1 : fileRoots) {
            try {
                // The first root that is a string prefix of the file's canonical path is returned;
                // an IOException while resolving the file gives null.
                if (file.getCanonicalPath().startsWith(fileRoot1)) {
                    return fileRoot1;
                }
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns true when the file ends up gone, including when it never existed.
     */
    public static boolean deleteRecursively(File file, Context context) {
        if (!file.exists()) {
            return true;
        }

        final File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            // Children go first so a directory is empty before its own delete; their results are
            // not checked.
            for (File child : files) {
                deleteRecursively(child, context);
            }
        }

        if (file.delete()) {
            return true;
        } else {
            // When File.delete fails, as it can on the SD card without direct write access, the
            // delete is retried through the SAF tree.
            DocumentFile documentFile = getDocumentFile(context, file, true);
            if (documentFile != null && documentFile.delete()) {
                return true;
            }
        }

        // The final answer comes from the file system, so the file counts as deleted if it is gone
        // even though both delete attempts reported failure.
        return !file.exists();
    }
}
