/*
 * Sorts files by MIME type into coarse kinds such as video, image, zip or apk, and maps a kind
 * back to the MIME types it covers. A lazily built singleton fills a fixed MIME-to-kind table
 * once, then inverts it into kind-to-MIME lists; after that, lookups only read these two maps.
 * Extensions are resolved to a MIME type through Android's MimeTypeMap, with Mimetype's table as a
 * fallback. A MIME type or kind missing from the table reads as "other" or null, depending on the
 * method.
 */
package com.zenrivio.anydroid.model.file;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenrivio.serverlib.model.Mimetype;

import app.session.AppNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.FileUtils;

public class FileClassification {
    /**
     * Lazy creation is double-checked. The volatile field lets other threads see a fully built
     * instance, and the lock, taken on AppNetwork.class, is entered only while the field is still
     * null.
     */
    private static volatile FileClassification instance = null;
    private Map<String, String> mMIMEtoKind;
    /**
     * The reverse of mMIMEtoKind, built at the end of init. Each list holds every MIME type mapped
     * to that kind, in HashMap key order, which is not fixed.
     */
    private Map<String, List<String>> kindToMMIME;
    private FileClassification() {
        init();
    }

    public static FileClassification getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new FileClassification();
                }
            }
        }
        return instance;
    }


    private void init() {
        mMIMEtoKind = new HashMap<>();
        kindToMMIME = new HashMap<>();

        /*Video*/
        mMIMEtoKind.put("video/3gpp", "video");
        mMIMEtoKind.put("video/x-ms-asf", "video");
        mMIMEtoKind.put("video/x-msvideo", "video");
        mMIMEtoKind.put("video/vnd.mpegurl", "video");
        mMIMEtoKind.put("video/x-m4v", "video");
        mMIMEtoKind.put("video/quicktime", "video");
        mMIMEtoKind.put("video/mp4", "video");
        mMIMEtoKind.put("video/x-matroska", "video");
        mMIMEtoKind.put("video/m4v", "video");
        mMIMEtoKind.put("video/mpeg", "video");
        mMIMEtoKind.put("video/mp4v-es", "video");
        mMIMEtoKind.put("video/x-flv", "video");
        mMIMEtoKind.put("video/x-ms-wm", "video");
        mMIMEtoKind.put("video/x-ms-wmv", "video");
        mMIMEtoKind.put("video/x-ms-wmx", "video");
        mMIMEtoKind.put("video/flv", "video");
        mMIMEtoKind.put("video/avi", "video");
        mMIMEtoKind.put("video/webm", "video");

        /*Audio*/
        mMIMEtoKind.put("audio/x-mpegurl", "audio");
        mMIMEtoKind.put("audio/mp4a-latm", "audio");
        mMIMEtoKind.put("audio/x-mpeg", "audio");
        mMIMEtoKind.put("audio/mpeg", "audio");
        mMIMEtoKind.put("audio/ogg", "audio");
        mMIMEtoKind.put("audio/x-pn-realaudio", "audio");
        mMIMEtoKind.put("audio/x-wav", "audio");
        mMIMEtoKind.put("audio/x-ms-wma", "audio");
        mMIMEtoKind.put("audio/x-ms-wmv", "audio");
        mMIMEtoKind.put("audio/amr", "audio");
        mMIMEtoKind.put("audio/aac", "audio");
        mMIMEtoKind.put("audio/m4a", "audio");
        mMIMEtoKind.put("audio/flac", "audio");
        mMIMEtoKind.put("application/ogg", "audio");
        mMIMEtoKind.put("audio/x-caf", "audio");

        /*PDF*/
        mMIMEtoKind.put("application/pdf", "pdf");

        /*Book*/
        mMIMEtoKind.put("application/epub+zip", "book");

        /*Image*/
        mMIMEtoKind.put("image/bmp", "image");
        mMIMEtoKind.put("image/gif", "image");
        mMIMEtoKind.put("image/heic", "image");
        mMIMEtoKind.put("image/jpeg", "image");
        mMIMEtoKind.put("image/png", "image");
        mMIMEtoKind.put("image/webp", "image");
        mMIMEtoKind.put("image/x-ms-bmp", "image");

        /*Text*/
        mMIMEtoKind.put("text/plain", "text");

        mMIMEtoKind.put("application/x-msdos-program", "other");
        mMIMEtoKind.put("application/octet-stream", "other");


        /*Document*/
        mMIMEtoKind.put("application/msword", "word");
        mMIMEtoKind.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "word");

        // This lands in the same map as text/plain, so HTML counts as "text" and turns up both in
        // getDocuments and in a "text" search.
        mMIMEtoKind.put("text/html", "text");
        mMIMEtoKind.put("application/java-archive", "doc");
        mMIMEtoKind.put("application/x-javascript", "doc");
        mMIMEtoKind.put("application/rtf", "doc");
        mMIMEtoKind.put("application/vnd.ms-works", "doc");
        mMIMEtoKind.put("image/x-photoshop", "doc");

        /*Excel*/
        mMIMEtoKind.put("application/vnd.ms-excel", "excel");
        mMIMEtoKind.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "excel");

        /*PPT*/
        mMIMEtoKind.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "ppt");
        mMIMEtoKind.put("application/vnd.ms-powerpoint", "ppt");




        /*Archive*/
        mMIMEtoKind.put("application/x-gtar", "zip");
        mMIMEtoKind.put("application/x-gzip", "zip");
        mMIMEtoKind.put("application/x-rar-compressed", "zip");
        mMIMEtoKind.put("application/x-tar", "zip");
        mMIMEtoKind.put("application/x-compressed", "zip");
        mMIMEtoKind.put("application/zip", "zip");
        mMIMEtoKind.put("application/x-7z-compressed", "zip");
        mMIMEtoKind.put("application/rar", "zip");

        /*APK*/
        mMIMEtoKind.put("application/vnd.android.package-archive", "apk");

        // Inverts the table: each MIME type is appended to its kind's list, and the list is
        // created the first time that kind appears. E.g. "image/png" and "image/gif" both end up
        // under "image".
        for (String MIME : mMIMEtoKind.keySet()) {
            String fileKind = mMIMEtoKind.get(MIME);
            if (kindToMMIME.containsKey(fileKind)) {
                List<String> list = kindToMMIME.get(fileKind);
                list.add(MIME);
            } else {
                List<String> list = new ArrayList<>();
                list.add(MIME);
                kindToMMIME.put(fileKind, list);
            }
        }
    }

    public List<String> getMimeTypes(String key) {
        if (kindToMMIME.containsKey(key)) {
            // Returns the map's own list, not a copy, so a caller that edits it changes later
            // lookups; unknown kinds give null.
            return kindToMMIME.get(key);
        }
        return null;
    }

    /**
     * A book search covers EPUB plus PDF. A fresh list is built, so callers can change it without
     * touching the maps.
     */
    public List<String> getBook() {
        List<String> result = new ArrayList<>();
        if (kindToMMIME.containsKey("book")) {
            result.addAll(kindToMMIME.get("book"));
        }
        if (kindToMMIME.containsKey("pdf")) {
            result.addAll(kindToMMIME.get("pdf"));
        }
        return result;
    }

    public List<String> getDocuments() {
        List<String> result = new ArrayList<>();
        List<String> documents = new ArrayList<>();
        // The kinds folded into "document" are doc, excel, pdf, book and text, in that order;
        // "word" and "ppt" are not among them.
        documents.add("doc");
        documents.add("excel");
        documents.add("pdf");
        documents.add("book");
        documents.add("text");
        for (String document : documents) {
            if (kindToMMIME.containsKey(document)) {
                result.addAll(kindToMMIME.get(document));
            }
        }
        return result;
    }

    public List<String> getSearchMimeTypes(String key) {
        // "document" and "book" are composite searches. Any other key returns that kind's own
        // list, or null when the kind is unknown; e.g. "zip" gives the eight archive types.
        switch (key) {
            case "document":
                return getDocuments();
            case "book":
                return getBook();
            default:
                if (kindToMMIME.containsKey(key)) {
                    return kindToMMIME.get(key);
                }
        }
        return null;
    }

    public String getFileType(String MIME) {
        if (mMIMEtoKind.containsKey(MIME)) {
            return mMIMEtoKind.get(MIME);
        }
        // MIME types not in the table fall to kind "other", and so does the "other" placeholder
        // from getMimeTypeFromUrl. E.g. "image/jpeg" gives "image", and "application/json" gives
        // "other".
        return "other";
    }

    public String getFileTypeFromUrl(String fileUrl) {
        String mimeTypeFromUrl = getMimeTypeFromUrl(fileUrl);
        if (mMIMEtoKind.containsKey(mimeTypeFromUrl)) {
            return mMIMEtoKind.get(mimeTypeFromUrl);
        }
        return "other";
    }

    public String getFileTypeMedia(String MIME) {
        if (mMIMEtoKind.containsKey(MIME)) {
            String fileType = mMIMEtoKind.get(MIME);
            // Only the three media kinds are returned; BuildFileMeta adds a thumbnail URL exactly
            // when this result is non-null.
            if (fileType.equals("image") || fileType.equals("audio") || fileType.equals("video")) {
                return fileType;
            }
        }
        return null;
    }

    public String getMimeTypeFromUrl(String fileUrl) {
        // Lower-casing the extension makes "A.PDF" and "a.pdf" resolve the same. An extension
        // unknown to both MimeTypeMap and Mimetype gives the string "other" rather than null.
        String ext = FileUtils.getFileExtension(fileUrl).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if(TextUtils.isEmpty(mimeType)){
            mimeType = Mimetype.getInstance().GetMimeType(ext);
        }
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "other";
        }
        return mimeType;
    }
}
