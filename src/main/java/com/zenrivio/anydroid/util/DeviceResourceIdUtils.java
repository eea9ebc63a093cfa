/*
 * Maps a device platform identifier to an avatar icon, or to an index for the radar view.
 * getResourceId first tries numeric platform codes and then passes any code it does not know to a
 * name-based lookup ("Android", "win", "iOS", "mac"), which falls back to the web icon. An empty
 * identifier gives the Android icon, or index 0.
 */
package com.zenrivio.anydroid.util;

import android.text.TextUtils;

import com.zenrivio.anydroid.R;

public class DeviceResourceIdUtils {
    public static int getResourceId(String platformType){
        int resourceId = R.mipmap.user_android;
        if(TextUtils.isEmpty(platformType)){
            return resourceId;
        }
        switch (platformType){
            case "500"://android
                resourceId = R.mipmap.user_android;
                break;
            case "600":
            case "601":
                resourceId = R.mipmap.user_pc;
                break;
            case "700"://iphone
                resourceId = R.mipmap.user_iphone;
                break;
            case "800":
            case "801":
                resourceId = R.mipmap.user_pc;
                break;
            default:
               // Codes not listed above are tried as platform names, so "iOS" gets the iPhone icon
               // and anything else gets the web icon.
               resourceId =  getResourceIdWithPlatform(platformType);
                break;
        }
        return resourceId;
    }

    private static int getResourceIdWithPlatform(String platformType){
        int resourceId = R.mipmap.user_web;
        if(TextUtils.isEmpty(platformType)){
            return resourceId;
        }
        switch (platformType){
            case "Android"://android
                resourceId = R.mipmap.user_android;
                break;
            case "win"://win
                resourceId = R.mipmap.user_pc;
                break;
            case "iOS"://iphone
                resourceId = R.mipmap.user_iphone;
                break;
            case "mac"://mac
                resourceId = R.mipmap.user_pc;
                break;
            default:
                break;
        }
        return resourceId;
    }

    /**
     * The index is 0 for Android, 1 for iOS, 2 for mac, 3 for win and 4 for anything else. An
     * empty value also gives 0, the same as Android.
     */
    public static int getRadarIndex(String platformType){
        int resourceId = 0;
        if(TextUtils.isEmpty(platformType)){
            return resourceId;
        }
        switch (platformType){
            case "Android"://android
                resourceId = 0;
                break;
            case "win"://win
                resourceId = 3;
                break;
            case "iOS"://iphone
                resourceId = 1;
                break;
            case "mac"://mac
                resourceId = 2;
                break;
            default:
                resourceId = 4;
                break;
        }
        return resourceId;
    }
}
