package com.zenrivio.serverlib.model;

import java.util.HashMap;
import java.util.Map;

public class Mimetype {
    /**
     * Volatile, so a thread whose unsynchronized first check sees a non-null reference also sees
     * the fully filled map. It is written only inside getInstance.
     */
    private volatile static Mimetype instance;

    /**
     * Private, so getInstance is the only way to obtain an object and the table is built once per
     * class load.
     */
    private Mimetype() {
        // Field initializers run before the constructor body, so _mimeTypes already holds an empty
        // HashMap here even though it is declared further down.
        Inint();
    }

    /**
     * Keys must be lowercase with no leading dot, because lookups match them exactly. A repeated
     * put with the same key would keep only its last value.
     */
    private void Inint() {
        _mimeTypes.put("3gp", "video/3gpp");
        _mimeTypes.put("apk", "application/vnd.android.package-archive");
        _mimeTypes.put("asf", "video/x-ms-asf");
        _mimeTypes.put("avi", "video/x-msvideo");
        _mimeTypes.put("bin", "application/octet-stream");
        _mimeTypes.put("c", "text/plain");
        _mimeTypes.put("class", "application/octet-stream");
        _mimeTypes.put("conf", "text/plain");
        _mimeTypes.put("cpp", "text/plain");
        _mimeTypes.put("doc", "application/msword");
        _mimeTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        _mimeTypes.put("xls", "application/vnd.ms-excel");
        _mimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        _mimeTypes.put("exe", "application/octet-stream");
        _mimeTypes.put("gtar", "application/x-gtar");
        _mimeTypes.put("gz", "application/x-gzip");
        _mimeTypes.put("h", "text/plain");
        _mimeTypes.put("htm", "text/html");
        _mimeTypes.put("html", "text/html");
        _mimeTypes.put("jar", "application/java-archive");
        _mimeTypes.put("java", "text/plain");
        _mimeTypes.put("gif", "image/gif");
        _mimeTypes.put("webp", "image/webp");
        _mimeTypes.put("bmp", "image/bmp");
        _mimeTypes.put("jpeg", "image/jpeg");
        _mimeTypes.put("jpg", "image/jpeg");
        _mimeTypes.put("png", "image/png");
        _mimeTypes.put("js", "application/x-javascript");
        _mimeTypes.put("log", "text/plain");
        _mimeTypes.put("m3u", "audio/x-mpegurl");
        _mimeTypes.put("m4a", "audio/mp4a-latm");
        _mimeTypes.put("m4b", "audio/mp4a-latm");
        _mimeTypes.put("m4p", "audio/mp4a-latm");
        _mimeTypes.put("m4u", "video/vnd.mpegurl");
        _mimeTypes.put("m4v", "video/x-m4v");
        _mimeTypes.put("mov", "video/quicktime");
        _mimeTypes.put("mp2", "audio/mpeg");
        _mimeTypes.put("mp3", "audio/mpeg");
        _mimeTypes.put("mp4", "video/mp4");
        _mimeTypes.put("mpc", "application/vnd.mpohun.certificate");
        _mimeTypes.put("mpe", "video/mpeg");
        _mimeTypes.put("mpeg", "video/mpeg");
        _mimeTypes.put("mpg", "video/mpeg");
        _mimeTypes.put("mpg4", "video/mp4");
        _mimeTypes.put("flv", "video/flv");
        _mimeTypes.put("mpga", "audio/mpeg");
        _mimeTypes.put("msg", "application/vnd.ms-outlook");
        _mimeTypes.put("ogg", "audio/ogg");
        _mimeTypes.put("pdf", "application/pdf");
        _mimeTypes.put("pps", "application/vnd.ms-powerpoint");
        _mimeTypes.put("ppt", "application/vnd.ms-powerpoint");
        _mimeTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        _mimeTypes.put("prop", "text/plain");
        _mimeTypes.put("rc", "text/plain");
        _mimeTypes.put("rmvb", "audio/x-pn-realaudio");
        _mimeTypes.put("rtf", "application/rtf");
        _mimeTypes.put("sh", "text/plain");
        _mimeTypes.put("tar", "application/x-tar");
        _mimeTypes.put("tgz", "application/x-compressed");
        _mimeTypes.put("txt", "text/plain");
        _mimeTypes.put("wav", "audio/x-wav");
        _mimeTypes.put("wma", "audio/x-ms-wma");
        _mimeTypes.put("wmv", "video/x-ms-wmv");
        _mimeTypes.put("caf", "audio/x-caf");
        _mimeTypes.put("wps", "application/vnd.ms-works");
        _mimeTypes.put("xml", "text/plain");
        _mimeTypes.put("z", "application/x-compress");
        _mimeTypes.put("zip", "application/x-zip-compressed");
        // The only entry that carries a charset parameter. ResponseData.createJson reads this
        // entry as the MIME type for JSON replies.
        _mimeTypes.put("json","application/json;charset=UTF-8");
    }

    /**
     * Filled only by Inint during construction, and read afterwards without locking.
     */
    private Map<String, String> _mimeTypes = new HashMap<>();

    /**
     * Double-checked creation. The outer null test skips the class lock once the instance exists.
     * The inner test, inside the lock, stops two threads that both passed the outer test from each
     * building an instance.
     */
    public static Mimetype getInstance() {
        if (instance == null) {
            synchronized (Mimetype.class) {
                if (instance == null) {
                    instance = new Mimetype();
                }
            }
        }
        return instance;
    }

    public String GetMimeType(String extension) {
        if (_mimeTypes.containsKey(extension)) {
            return _mimeTypes.get(extension);
        }

        return "*/*";
    }
}
