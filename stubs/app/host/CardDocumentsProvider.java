/*
 * Stand-in for the device's external-storage documents provider: the DocumentsProvider of the
 * "com.android.externalstorage.documents" authority that a phone supplies for its removable card
 * and Robolectric lacks. It serves one card, uuid, over a folder: document ids are formed as on
 * Android, "<uuid>:<path inside the card>", and each call does the real file operation:
 * a document and its children (id, display name, MIME type, flags with write, create, rename
 * and delete support where the file is writable), create (file and directory), rename, delete
 * and the tree checks that DocumentFile and DocumentsContract make. Hosts (tests, a manual run)
 * create and register it; the app's code never names it.
 */
package app.host;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CardDocumentsProvider extends android.provider.DocumentsProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS};

    private final String uuid;
    private final File folder;

    /** The card uuid whose documents lie in folder. */
    public CardDocumentsProvider(String uuid, File folder) {
        this.uuid = uuid;
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID});
        // Only the root id and its top document id are filled, and any other column in a given
        // projection stays null, whereas the platform's provider also reports the root's flags,
        // title and free space.
        cursor.newRow().add(Root.COLUMN_ROOT_ID, uuid).add(Root.COLUMN_DOCUMENT_ID, uuid + ":");
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(cursor, documentId, existing(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder)
            throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = existing(parentDocumentId).listFiles();
        for (File child : children != null ? children : new File[0]) {
            addRow(cursor, childId(parentDocumentId, child.getName()), child);
        }
        return cursor;
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        File parent = existing(parentDocumentId);
        File file = new File(parent, displayName);
        try {
            // A name that already exists makes creation fail and throws here, whereas the
            // platform's external storage provider picks a unique name for the new document
            // instead.
            boolean created = Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
            if (!created) {
                throw new IllegalStateException("Failed to create " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create " + file, e);
        }
        return childId(parentDocumentId, displayName);
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = existing(documentId);
        File renamed = new File(file.getParentFile(), displayName);
        if (renamed.exists() || !file.renameTo(renamed)) {
            throw new IllegalStateException("Failed to rename " + file + " to " + displayName);
        }
        return documentId.substring(0, documentId.length() - file.getName().length()) + displayName;
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!delete(existing(documentId))) {
            throw new IllegalStateException("Failed to delete " + documentId);
        }
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        try {
            String parent = fileOf(parentDocumentId).getCanonicalPath();
            String child = fileOf(documentId).getCanonicalPath();
            return child.equals(parent) || child.startsWith(parent + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(existing(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    private void addRow(MatrixCursor cursor, String documentId, File file) {
        int flags = 0;
        String mimeType;
        if (file.isDirectory()) {
            mimeType = Document.MIME_TYPE_DIR;
            if (file.canWrite()) {
                flags = Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME;
            }
        } else {
            String name = file.getName();
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
            if (file.canWrite()) {
                flags = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME;
            }
        }
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, documentId.endsWith(":") ? uuid : file.getName())
                .add(Document.COLUMN_MIME_TYPE, mimeType).add(Document.COLUMN_FLAGS, flags);
    }

    private static String childId(String parentDocumentId, String name) {
        return (parentDocumentId.endsWith(":") ? parentDocumentId : parentDocumentId + "/") + name;
    }

    private File fileOf(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith(uuid + ":")) {
            throw new FileNotFoundException("No root for " + documentId);
        }
        String path = documentId.substring(uuid.length() + 1);
        return path.isEmpty() ? folder : new File(folder, path);
    }

    private File existing(String documentId) throws FileNotFoundException {
        File file = fileOf(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException("Missing file for " + documentId + " at " + file);
        }
        return file;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        for (File child : children != null ? children : new File[0]) {
            delete(child);
        }
        return file.delete();
    }
}
