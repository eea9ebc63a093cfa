package com.zenrivio.anydroid.model.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one file into the media store as soon as it is created and then calls
 * onScanFileCompleted once. Callers wait on that call, so it is made even when no media scanner
 * can be reached (the uri is null then).
 */
public abstract class IMBMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient, IFileScan {
    private final MediaScannerConnection connection;
    private final File file;
    private final String mimeType;

    public IMBMediaScannerConnectionClient(Context context, File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        try {
            connection.scanFile(file.getAbsolutePath(), mimeType);
        } catch (IllegalStateException e) {
            onScanCompleted(file.getAbsolutePath(), null);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
        onScanFileCompleted(path, uri);
    }
}
