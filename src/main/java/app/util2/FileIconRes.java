/*
 * Maps a file-type keyword to a drawable resource id for its icon. Matching is exact and
 * case-sensitive, and any keyword not listed keeps the file_def1 default.
 */
package app.util2;

import com.zenrivio.anydroid.R;

// Values returned are drawable resource ids.
public class FileIconRes {
    public static int getFileIconRes(String fileType) {
        int iconRes = R.mipmap.file_def1;
        // Java's switch on a String throws NullPointerException for null, so fileType must not be
        // null. Each listed case replaces the default and breaks, so no case falls through into
        // the next.
        switch (fileType) {
            case "image":
                iconRes = R.mipmap.file_photo_big;
                break;
            case "video":
                iconRes = R.mipmap.file_video;
                break;
            case "audio":
                iconRes = R.mipmap.file_music;
                break;
            case "text":
                iconRes = R.mipmap.file_txt;
                break;
            case "pdf":
                iconRes = R.mipmap.file_pdf;
                break;
            case "word":
                iconRes = R.mipmap.file_word;
                break;
            case "excel":
                iconRes = R.mipmap.file_excel;
                break;
            case "ppt":
                iconRes = R.mipmap.file_ppt;
                break;
            case "apk":
                iconRes = R.mipmap.file_apk;
                break;
            case "zip":
                iconRes = R.mipmap.file_zip;
                break;
            case "folder":
                iconRes = R.mipmap.file_folder;
                break;
            case "book":
                iconRes = R.mipmap.file_epub;
                break;
        }

        return iconRes;
    }
}
