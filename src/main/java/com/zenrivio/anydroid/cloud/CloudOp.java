/*
 * The two transfer directions, used to pick the upload or download table.
 */
package com.zenrivio.anydroid.cloud;

public enum CloudOp {
    upload,
    download;
}
