/*
 * Robolectric tests of what MainActivity does with the result of the document-tree picker. setUp
 * builds a device with emulated internal storage and a removable card whose volume id is
 * 1234-ABCD, then points ShadowSdCardContext and the card's documents at the same directory. Each
 * test hands a result straight to the activity and checks what ends up in
 * SHARE_SD_CARD_URI_RESULT, in the persisted URI permissions or on screen. StorageAccess keeps its
 * request state in static fields, so tearDown resets them for the next test.
 */
package com.zaldetor.musicplayer.ui.activity;

import static app.host.Screen.idle;
import static app.host.Screen.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.zaldetor.music.musicplayer.R;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import app.host.MediaLibrary;
import app.host.ShadowDocumentsQuery;
import app.host.ShadowSdCardContext;
import app.media.util.StorageAccess;

/**
 * Write access to a removable SD card through the storage access framework: the tree the user
 * grants in the system picker comes back to MainActivity (request 1357).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSdCardContext.class, ShadowDocumentsQuery.class})
public class SdCardAccessTest {

    // Authority of the platform's external storage documents provider, which the tree URIs below
    // use.
    private static final String AUTHORITY = "com.android.externalstorage.documents";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private File sdCard;

    @Before
    public void setUp() throws Exception {
        MediaLibrary.registerSongs(tmp.newFolder("music"), 1);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
        // The device: internal shared storage first, then a removable SD card "1234-ABCD".
        File internal = ShadowEnvironment.addExternalDir("emulated0");
        // The canonical form of the card directory is used for the volume, the context's card root
        // and the card's documents, so all three name one path.
        sdCard = ShadowEnvironment.addExternalDir("sdcard1234").getCanonicalFile();
        StorageManager storage = app.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", internal, "Internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:1234-ABCD", sdCard, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true)
                .setFsUuid("1234-ABCD").build());
        ShadowSdCardContext.sdCardRoot = sdCard;
        MediaLibrary.registerCard("1234-ABCD", sdCard);
        // An old fixed timestamp; the refusal test replaces it with the current time so that a
        // cancel counts as coming right after a request.
        StorageAccess.lastRequestTime = 500;
    }

    @After
    public void tearDown() {
        ShadowSdCardContext.sdCardRoot = null;
        StorageAccess.lastRequestTime = 500;
        StorageAccess.pendingPath = "";
    }

    @Test
    public void grantedSdCardTreeIsKeptAsTheCardRootAndPersisted() {
        MainActivity main = launch(500);
        // The grant covers only the Music folder, yet the stored value is the card's root:
        // document id "1234-ABCD:Music" is saved as tree "1234-ABCD:", with the colon encoded as
        // %3A.
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "1234-ABCD:Music");

        shadowOf(main).callOnActivityResult(1357, Activity.RESULT_OK, granted(tree));
        idle(500);

        String saved = prefs.getString("SHARE_SD_CARD_URI_RESULT", null);
        assertEquals("content://" + AUTHORITY + "/tree/1234-ABCD%3A", saved);
        assertPersisted(Uri.parse(saved));
        // File operations on the card now reach it through the card's root document.
        DocumentFile root = StorageAccess.getDocumentFile(main, sdCard, true);
        assertNotNull(root);
        assertEquals("1234-ABCD:", DocumentsContract.getDocumentId(root.getUri()));
        // A card folder is reached through the card's documents, the missing parts made on the card.
        DocumentFile live = StorageAccess.getDocumentFile(main, new File(sdCard, "Music/Live"), true);
        // The folder exists on the real file system because the card's documents are backed by the
        // sdCard directory.
        assertTrue(new File(sdCard, "Music/Live").isDirectory());
        assertEquals("1234-ABCD:Music/Live", DocumentsContract.getDocumentId(live.getUri()));
        assertTrue(live.canWrite());
    }

    @Test
    public void treeOnInternalStorageIsPersistedButNotKeptAsTheSdCard() {
        MainActivity main = launch(500);
        // "primary" is the id of the internal volume, so this tree is not on the card.
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Music");

        shadowOf(main).callOnActivityResult(1357, Activity.RESULT_OK, granted(tree));
        idle(500);

        // No card root is stored because the tree is on internal storage, though its permission is
        // still taken.
        assertNull(prefs.getString("SHARE_SD_CARD_URI_RESULT", null));
        assertPersisted(tree);
    }

    @Test
    public void accessRefusedRightAfterTheRequestExplainsAndOffersThePickerAgain() {
        MainActivity main = launch(500);
        // The app has just asked for the card (StorageAccess.ensureWritable on a card folder).
        StorageAccess.pendingPath = new File(sdCard, "Music").getPath();
        // The current time makes the cancel look like it came right after the app's own request,
        // which is the case that gets an explanation.
        StorageAccess.lastRequestTime = System.currentTimeMillis();

        shadowOf(main).callOnActivityResult(1357, Activity.RESULT_CANCELED, null);
        idle(500);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.needsaccess), shadowOf(dialog).getTitle().toString());
        TextView description = dialog.findViewById(R.id.description);
        assertTrue(description.getText().toString().contains(StorageAccess.pendingPath));
        // Handling the refusal resets lastRequestTime to 0, so a later cancel is not treated as
        // coming straight after this request.
        assertEquals(0, StorageAccess.lastRequestTime);
        assertNull(prefs.getString("SHARE_SD_CARD_URI_RESULT", null));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // The positive button reopens the tree picker with the same request code, so its result
        // comes back through the same handling.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1357, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
    }

    // Exactly one persisted permission is expected, and it must be for the given URI and include
    // write access.
    private void assertPersisted(Uri uri) {
        List<UriPermission> persisted = app.getContentResolver().getPersistedUriPermissions();
        assertEquals(1, persisted.size());
        assertEquals(uri, persisted.get(0).getUri());
        assertTrue(persisted.get(0).isWritePermission());
    }

    // The persistable flag is included alongside read and write so that the activity can take a
    // lasting permission on the tree.
    private static Intent granted(Uri tree) {
        return new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }
}
