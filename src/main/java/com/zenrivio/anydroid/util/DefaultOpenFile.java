package com.zenrivio.anydroid.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;

import java.io.File;
import java.util.Locale;

public class DefaultOpenFile {
    private static final String TAG = DefaultOpenFile.class.getName();

    private static final String DATA_TYPE_APK = "application/vnd.android.package-archive";
    private static final String DATA_TYPE_VIDEO = "video/*";
    private static final String DATA_TYPE_AUDIO = "audio/*";
    private static final String DATA_TYPE_HTML = "text/html";
    private static final String DATA_TYPE_IMAGE = "image/*";
    private static final String DATA_TYPE_PPT="application/vnd.ms-powerpoint";
    private static final String DATA_TYPE_EXCEL="application/vnd.ms-excel";
    private static final String DATA_TYPE_WORD="application/msword";
    private static final String DATA_TYPE_CHM="application/x-chm";
    private static final String DATA_TYPE_TXT="text/plain";
    private static final String DATA_TYPE_PDF="application/pdf";
    private static final String DATA_TYPE_ALL = "*/*";

    private Context mContext;
    public DefaultOpenFile(Context context) {
        this.mContext = context;
    }

    /**
     * The extension is everything after the last dot, lowercased, so "Report.PDF" gives "pdf". A
     * name with no dot leaves lastIndexOf at -1, and the whole name is used as the extension.
     */
    public void OpenFile(Uri uri,File file) {

        // 取得扩展名
        String end = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase(Locale.getDefault());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // 依扩展名的类型决定MimeType
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
                end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {

            intent.setDataAndType(uri, DATA_TYPE_AUDIO);
        } else if (end.equals("3gp") || end.equals("mp4")) {

            intent.setDataAndType(Uri.fromFile(file), DATA_TYPE_VIDEO);
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                end.equals("jpeg") || end.equals("bmp")) {
            intent.setDataAndType(uri, DATA_TYPE_IMAGE);
        } else if (end.equals("apk")) {

            intent.setDataAndType(uri, DATA_TYPE_APK);
        } else if (end.equals("html") || end.equals("htm")) {
            intent.setDataAndType(uri, DATA_TYPE_HTML);
        }else if(end.equals("ppt")){
            intent.setDataAndType(uri, DATA_TYPE_PPT);
        }else if(end.equals("xls")){
            intent.setDataAndType(uri, DATA_TYPE_EXCEL);
        }else if (end.equals("doc")){
            intent.setDataAndType(uri, DATA_TYPE_WORD);
        }else if (end.equals("pdf")){
            intent.setDataAndType(uri, DATA_TYPE_PDF);
        }else if (end.equals("chm")){
            intent.setDataAndType(uri, DATA_TYPE_CHM);
        }else if (end.equals("txt")){
            intent.setDataAndType(uri, DATA_TYPE_TXT);
        }else{
            intent.setDataAndType(uri, DATA_TYPE_ALL);
        }
         // This path adds no FLAG_ACTIVITY_NEW_TASK and no read-permission flag, unlike the
         // explicit-type path. When it is reached from the String overload, any exception thrown
         // here is caught and logged there.
         mContext.startActivity(intent);

    }

    private Uri getUri(String path,File file){
        Uri uri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder  = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            uri = Uri.fromFile(file);
        }else{
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public void OpenFile(String filePath, String fileType) {
        File file = new File(filePath);
        // A missing file returns quietly: no analytics event and no intent.
        if(!file.exists())
            return;

        //google事件统计
        String type = FileClassification.getInstance().getFileTypeMedia(fileType);
        if(!TextUtils.isEmpty(type)){
            // Only document-like categories send the preview event, and every other media type
            // falls through without one.
            switch (type){
                case "word":
                case "ppt":
                case "excel":
                case "doc":
                case "pdf":
                case "text":
                case "book":
                    FirebaseClient.send("preview_document_preview", new String[]{"scene",
                            "content_type"},new String[]{"local","Document"});
                    break;
            }
        }

        try {
            Uri uri = getUri(filePath, file);
            if(TextUtils.isEmpty(fileType) || fileType.equals("*/*")){
                OpenFile(uri, file);
            }else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The read grant lets the receiving app open the Uri, and NEW_TASK lets
                // startActivity work even when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri,fileType);
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "default open file ex:"+e.getMessage());
        }
    }
}
