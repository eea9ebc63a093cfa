/*
 * Labels an id as "local", "contact" or "unkonwn", testing for an existing file first, then
 * storage or system path prefixes, then the contact scheme.
 */
package app.fileopen;

import android.text.TextUtils;

import java.io.File;

public class FileSourceResolver {
    public static String resolveSource(String fileId) {

        if (TextUtils.isEmpty(fileId)) return "unkonwn";
        try {
            File file = new File(fileId);
            if (file.exists()) return "local";
        }catch (Exception ex){
            ex.printStackTrace();
        }
        //以“/storage/”或“/system/”开始的路径视为本地文件
        if (fileId.startsWith("/storage/") || fileId.startsWith("/system/")) return "local";

        if (fileId.startsWith("contact://")) return "contact";
        return "unkonwn";
    }



}
