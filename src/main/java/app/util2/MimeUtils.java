package app.util2;

import com.zenrivio.serverlib.model.Mimetype;

/**
 * MIME工具类
 * */
public class MimeUtils {

    public static String getMimeType(String url) {
        String extension = FileUtils.getFileExtension(url).toLowerCase();
        String mimeType = Mimetype.getInstance().GetMimeType(extension);
        if(mimeType==null) {
            mimeType = "*/*";
        }
        return mimeType;
    }
}
