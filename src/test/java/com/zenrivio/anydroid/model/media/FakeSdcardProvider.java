package com.zenrivio.anydroid.model.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * A secondary SD card as the storage access framework shows it: the documents provider of a
 * folder, whose document ids are "sd:" plus the path below it, reached through the tree the user
 * granted (treeUri()). It speaks the DocumentsContract protocol itself (queries and the
 * android:* calls), because Robolectric hands a DocumentsProvider the old query form it refuses.
 */
public class FakeSdcardProvider extends ContentProvider {
    public static final String AUTHORITY = "com.example.sdcard.documents";
    private static File root;

    /** Registers the provider for a card whose files are in the given folder. */
    public static void install(File folder) {
        root = folder;
        Robolectric.setupContentProvider(FakeSdcardProvider.class, AUTHORITY);
    }

    public static Uri treeUri() {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "sd:");
    }

    private static File file(String documentId) {
        return new File(root, documentId.substring(3));
    }

    private static String id(File file) {
        return "sd:" + root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }

    private static Uri uri(File file) {
        return DocumentsContract.buildDocumentUriUsingTree(treeUri(), id(file));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS});
        File file = file(DocumentsContract.getDocumentId(uri));
        File[] rows = "children".equals(uri.getLastPathSegment()) ? file.listFiles() : file.exists() ? new File[]{file} : new File[0];
        for (File f : rows == null ? new File[0] : rows) {
            int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                    | (f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id(f)).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                    .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified())
                    .add(Document.COLUMN_FLAGS, flags);
        }
        return cursor;
    }

    /** android:createDocument, android:renameDocument and android:deleteDocument, as DocumentsContract sends them. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        File file = file(DocumentsContract.getDocumentId(extras.getParcelable("uri")));
        Bundle out = new Bundle();
        try {
            switch (method) {
                case "android:createDocument":
                    File made = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                    boolean ok = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? made.mkdir() : made.createNewFile();
                    if (!ok) throw new IllegalStateException("cannot create " + made);
                    out.putParcelable("uri", uri(made));
                    break;
                case "android:renameDocument":
                    File renamed = new File(file.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                    if (!file.renameTo(renamed)) throw new IllegalStateException("cannot rename " + file);
                    out.putParcelable("uri", uri(renamed));
                    break;
                case "android:deleteDocument":
                    if (!file.delete()) throw new IllegalStateException("cannot delete " + file);
                    break;
                default:
                    throw new UnsupportedOperationException(method);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
