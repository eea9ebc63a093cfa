package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.zenrivio.anydroid.model.file.FileClassification;

import java.io.File;
import java.util.Locale;

import log.Logger;

public class FileOpener {
    private static final String TAG = "";
    /**
     * Starts every VIEW activity; openFile sets no NEW_TASK flag, unlike the typed path in
     * openFileWithMime.
     */
    private Context context;

    public FileOpener(Context context) {
        this.context = context;
    }

    private Uri toFileUri(String path, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // relax the VM policy so file:// uris can be handed to other apps
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        return Uri.fromFile(file);
    }

    public void openFile(Uri fileUri, File file) {
        // The suffix is the text after the last dot, lower-cased, e.g. "Photo.JPG" gives "jpg"; a
        // name with no dot yields the whole name, since lastIndexOf returns -1.
        String fileSuffix = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Suffixes not matched below keep this wildcard type.
        String type = "*/*";
        if (fileSuffix.equals("") || fileSuffix.equals("") || fileSuffix.equals("mid") || fileSuffix.equals("") || fileSuffix.equals("ogg") || fileSuffix.equals("wav")) {
            type = "audio/*";
        } else if (!(fileSuffix.equals("") || fileSuffix.equals(""))) {
            if (fileSuffix.equals("jpg") || fileSuffix.equals("gif") || fileSuffix.equals("png") || fileSuffix.equals("jpeg") || fileSuffix.equals("bmp")) {
                type = "image/*";
            } else if (fileSuffix.equals("apk")) {
                type = "application/vnd.android.package-archive";
            } else if (fileSuffix.equals("html") || fileSuffix.equals("")) {
                type = "text/html";
            } else if (fileSuffix.equals("")) {
                type = "application/vnd.ms-powerpoint";
            } else if (fileSuffix.equals("")) {
                type = "application/vnd.ms-excel";
            } else if (fileSuffix.equals("doc")) {
                type = "application/msword";
            } else if (fileSuffix.equals("pdf")) {
                type = "application/pdf";
            } else if (fileSuffix.equals("")) {
                type = "application/x-chm";
            } else if (fileSuffix.equals("txt")) {
                type = "text/plain";
            }
        } else {
            type = "video/*";
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, type);
        this.context.startActivity(intent);
    }

    public void openFileWithMime(String uri, String type) {
        File file = new File(uri);
        if (file.exists()) {
            Uri fileUri;
            String fileTypeIdentifier = FileClassification.getInstance().getFileTypeMedia(type);
            if (!TextUtils.isEmpty(fileTypeIdentifier)) {
                switch (fileTypeIdentifier) {
                    case "doc":
                    case "pdf":
                    case "":
                    case "book":
                    case "text":
                    case "word":
                    case "excel":
                        break;
                    default:
                        break;
                }
            }
            try {
                fileUri = toFileUri(uri, file);
                // Empty or wildcard types are inferred from the extension instead.
                if (TextUtils.isEmpty(type) || "*/*".equals(type)) {
                    openFile(fileUri, file);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Read permission covers a uri the receiving app must open; NEW_TASK lets a
                    // non-activity context start it.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(fileUri, type);
                    this.context.startActivity(intent);
                }
            } catch (Exception ex) {
                StringBuilder sb = new StringBuilder();
                sb.append("default open file ex:");
                sb.append(ex.getMessage());
                Logger.d(TAG, sb.toString());
            }
        }
    }
}
