/*
 * Callback taking a scanned file's path and Uri when scanning completes.
 */
package com.zenrivio.anydroid.model.media;

import android.net.Uri;

public interface IFileScan {
    public void onScanFileCompleted(String path, Uri uri);
}
