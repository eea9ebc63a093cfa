/*
 * Maps a cloud tag string to Android resource ids for a provider's title, large icon and small
 * icon. Each method starts from the Google Drive resource, so any unknown tag gets Google Drive's
 * resource. A null tag throws NullPointerException, because a switch on a null String does. The
 * small-icon lookup reuses the large cloud_ icons for iclouddrive, pcloud and box.
 */
package com.zenrivio.anydroid.cloud;

import com.zenrivio.anydroid.R;

public class CloudDisplay {


    /**
     * Returns the string resource for the provider name. For example, "box" gives R.string.Box and
     * "mega" falls back to R.string.google_drive.
     */
    public static int getTitle(String tag) {

        int res = R.string.google_drive;

        switch (tag) {
            case "googledrive":
                res = R.string.google_drive;
                break;
            case "onedrive":
                res = R.string.one_drive;
                break;
            case "dropbox":
                res = R.string.dropbox;
                break;
            case "iclouddrive":
                res = R.string.icloud_drive;
                break;
            case "pcloud":
                res = R.string.pcloud;
                break;
            case "box":
                res = R.string.Box;
                break;
            default:
                break;

        }
        return res;
    }

    /**
     * Returns the large icon. The "onedrive" tag maps to the resource named cloud_onedrop.
     */
    public static int getCloudIcon(String tag) {

        int res = R.mipmap.cloud_googledrive;
        switch (tag) {
            case "googledrive":
                res = R.mipmap.cloud_googledrive;
                break;
            case "onedrive":
                res = R.mipmap.cloud_onedrop;
                break;
            case "dropbox":
                res = R.mipmap.cloud_dropbox;
                break;
            case "iclouddrive":
                res = R.mipmap.cloud_icloud;
                break;
            case "pcloud":
                res = R.mipmap.cloud_pcloud;
                break;
            case "box":
                res = R.mipmap.cloud_box;
                break;
            default:
                break;

        }
        return res;
    }

    /**
     * Returns the small icon. Only googledrive, onedrive and dropbox have newfind_ variants; the
     * other three tags return their large icons.
     */
    public static int getMinCloudIcon(String tag) {

        int res = R.mipmap.newfind_googledrive;
        switch (tag) {
            case "googledrive":
                res = R.mipmap.newfind_googledrive;
                break;
            case "onedrive":
                res = R.mipmap.newfind_onedrive;
                break;
            case "dropbox":
                res = R.mipmap.newfind_dropbox;
                break;
            case "iclouddrive":
                res = R.mipmap.cloud_icloud;
                break;
            case "pcloud":
                res = R.mipmap.cloud_pcloud;
                break;
            case "box":
                res = R.mipmap.cloud_box;
                break;
            default:
                break;

        }
        return res;
    }
}
