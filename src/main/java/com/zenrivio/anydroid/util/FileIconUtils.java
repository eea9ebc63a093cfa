/*
 * Chooses a file-list icon from a media category name, falling back to a default icon for any name
 * not listed.
 */
package com.zenrivio.anydroid.util;

import com.zenrivio.anydroid.R;

public class FileIconUtils {

    public static int getIcon(String mediaType){
        // mediaType must not be null, because a switch on a null String throws
        // NullPointerException. Matching is case-sensitive, so "Image" gets the default icon.
        switch (mediaType){
            case "image":
                return R.mipmap.file_photo_big;
            case "video":
                return R.mipmap.file_video;
            case "book":
                return R.mipmap.file_epub;
            case "apk":
                return R.mipmap.file_apk;
            case "excel":
                return R.mipmap.file_excel;
            case "ppt":
                return R.mipmap.file_ppt;
            case "word":
                return R.mipmap.file_word;
            case "text":
                return R.mipmap.file_txt;
            case "pdf":
                return R.mipmap.file_pdf;
            case "zip":
                return R.mipmap.file_zip;
            case "audio":
                return R.mipmap.file_music;
            case "folder":
                return R.mipmap.file_folder;
        }
        return R.mipmap.file_def1;
    }
}
