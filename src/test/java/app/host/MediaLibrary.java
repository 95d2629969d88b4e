package app.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host helper (tests and the start example): puts the stand-in for the device's media library
 * (stubs/app/host/MediaLibraryProvider) in place under the "media" authority, and the one for a
 * removable card's documents where a test has a card (registerCard), and gives
 * Robolectric's MediaPlayer and MediaMetadataRetriever what each indexed file holds, by path
 * and by content URI, since SongService opens songs by content URI above Android 10 and by path
 * below.
 */
public final class MediaLibrary {

    private static MediaLibraryProvider current;

    private MediaLibrary() {
    }

    /** Indexes folder into a new media library, registers it and the files' media info. */
    public static MediaLibraryProvider register(File folder) {
        MediaLibraryProvider provider = ContentProviderController.of(new MediaLibraryProvider())
                .create(MediaLibraryProvider.AUTHORITY).get();
        current = provider;
        provider.index(folder);
        registerMediaInfo();
        return provider;
    }

    /**
     * Puts the stand-in for the card's documents provider (stubs/app/host/CardDocumentsProvider)
     * in place: the documents of the removable card uuid lie in folder.
     */
    public static CardDocumentsProvider registerCard(String uuid, File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = CardDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        return ContentProviderController.of(new CardDocumentsProvider(uuid, folder)).create(info).get();
    }

    /**
     * Writes the first count (1 to 3) of three tagged songs in folder and registers it: one.wav,
     * "First Song" by Artist A on Album A, Rock, 3 s; two.wav, "Second Song" by Artist B on
     * Album B, Jazz, 4 s; three.wav, "Third Song" by Artist C on Album C, Pop, 5 s.
     */
    public static MediaLibraryProvider registerSongs(File folder, int count) throws IOException {
        String[] names = {"one", "two", "three"};
        String[] titles = {"First Song", "Second Song", "Third Song"};
        String[] genres = {"Rock", "Jazz", "Pop"};
        for (int i = 0; i < count; i++) {
            char letter = (char) ('A' + i);
            WavWriter.write(new File(folder, names[i] + ".wav"), 3000 + 1000 * i, titles[i],
                    "Artist " + letter, "Album " + letter, genres[i]);
        }
        return register(folder);
    }

    /** The library the last register() put in place. */
    public static MediaLibraryProvider current() {
        return current;
    }

    /** The media scanner reads one file (new, changed or gone); its media info follows. */
    public static Uri scan(File file) {
        Uri uri = current.scanFile(file);
        registerMediaInfo();
        return uri;
    }

    /**
     * ShadowMediaPlayer gets each song's duration and ShadowMediaMetadataRetriever its duration,
     * title, artist, album, genre and MIME type, for its path and its content URIs. Files the
     * library gains later (a saved cut, a renamed song) are answered from the file when played.
     */
    public static void registerMediaInfo() {
        Context context = RuntimeEnvironment.getApplication();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.GENRE, MediaStore.Audio.Media.MIME_TYPE};
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null)) {
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                String path = c.getString(1);
                long duration = c.getLong(2);
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) duration, 0);
                DataSource[] sources = {
                        DataSource.toDataSource(path),
                        DataSource.toDataSource(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                        DataSource.toDataSource(context, ContentUris.withAppendedId(
                                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), id)),
                        DataSource.toDataSource(context, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id)),
                };
                for (DataSource source : sources) {
                    ShadowMediaPlayer.addMediaInfo(source, info);
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, c.getString(3));
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, c.getString(4));
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, c.getString(5));
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, c.getString(6));
                    addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, c.getString(7));
                }
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(MediaLibrary::mediaInfoOf);
    }

    private static void addMetadata(DataSource source, int key, String value) {
        if (value != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, key, value);
        }
    }

    /** Media info read from the file behind a data source the library did not register. */
    private static ShadowMediaPlayer.MediaInfo mediaInfoOf(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        if (name == null) return null;
        File file = name.startsWith("content://")
                ? (current != null ? current.fileOf(Uri.parse(name)) : null)
                : new File(name.startsWith("file://") ? Uri.parse(name).getPath() : name);
        if (file == null || !file.isFile()) return null;
        return new ShadowMediaPlayer.MediaInfo((int) AudioFileInfo.read(file).duration, 0);
    }

    /**
     * The user agrees on the consent screen the app opened for MediaStore.createDeleteRequest:
     * the library deletes the rows and files, and the activity gets RESULT_OK under the request
     * code it used. Returns the number of rows deleted.
     */
    public static int confirmDeleteRequest(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        int count = current.confirmDeleteRequest();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        return count;
    }

    /** The user declines the delete request: nothing is deleted, the activity gets RESULT_CANCELED. */
    public static void cancelDeleteRequest(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        current.cancelDeleteRequest();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, new Intent());
    }
}
