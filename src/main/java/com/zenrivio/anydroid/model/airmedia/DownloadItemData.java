package com.zenrivio.anydroid.model.airmedia;

/**
 * One downloadable item in DownloadData.
 */
public class DownloadItemData {
}
