package app.host;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test host: Robolectric's content resolver hands a query to its provider in the form from
 * before Android O, which a DocumentsProvider refuses; a phone hands it on in the Bundle form.
 * This passes the query on in that form. Register it with
 * {@code @Config(shadows = ShadowDocumentsQuery.class)} where a test has a card's documents
 * (MediaLibrary.registerCard).
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsQuery {

    @RealObject
    private DocumentsProvider provider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return provider.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
    }
}
