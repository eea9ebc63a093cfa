/*
 * Resolves, and creates if needed, the folder an upload or download should use, mostly under a
 * root folder on external storage. Callers select a builder either by file type (create with
 * RequestData) or by upload endpoint (create with a URI). Each builder reads request parameters
 * such as albumId, parentNode, parentId or fileType. Album ids not recognized here are looked up
 * in PageCache, which the media scan fills. User-supplied folder names pass through isWithin, so a
 * name cannot resolve outside its parent, and createAnyTrans must run first because child folders
 * are made with mkdir.
 */
package com.zenrivio.anydroid.model.media;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.serverlib.model.RequestData;

import app.session.PageCache;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import app.util2.FileUtils;
import app.util2.UrlUtils;

public class CreateAlbum {
    /**
     * albumId wins over parentNode. The fixed audio id maps to the Music folder under the app
     * root, and any other id must already be in PageCache, otherwise null is returned. With
     * neither key present, the result is null.
     */
    private String createAudioAlbum(Map<String, String> parameters) {
        String path = null;
        if (parameters.containsKey("albumId")) {
            String albumId = parameters.get("albumId");
            if ("phonetransfer_audio_albumId".equals(albumId)) {
                path = createDefaultAlbum(Environment.DIRECTORY_MUSIC);
            } else {
                path = PageCache.getInstance().find(albumId);
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
            }
        } else if (parameters.containsKey("parentNode")) {
            // parentNode arrives URL-encoded. createDefaultAlbum rejects a decoded name that
            // escapes the app root.
            String parentNode = UrlUtils.decodeUrl(parameters.get("parentNode"));
            path = createDefaultAlbum(parentNode);
        }
        return path;
    }
    
    private String createFileFolder(Map<String, String> parameters) {
        // The fileType values "book" and "contactHeadImage" map to subfolders of the app root, and
        // "messageAttachMent" maps to its .cache folder. Any other fileType falls through to the
        // parentId handling below.
        if (parameters.containsKey("fileType")) {
            String type = parameters.get("fileType");
            if ("book".equals(type)) {
                String path = FileUtils.joinPath(createAnyTrans(), "book");
                File file = new File(path);
                // If a plain file occupies the folder path it is deleted. If nothing exists there,
                // mkdirs creates the folder and any missing parents.
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                } else {
                    file.mkdirs();
                }
                return path;
            } else if ("contactHeadImage".equals(type)) {
                //路径加上 .headImage附件"
                String path = FileUtils.joinPath(createAnyTrans(), ".headImage");
                File file = new File(path);
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                } else {
                    file.mkdirs();
                }
                return path;
            } else if ("messageAttachMent".equals(type)) {
                return createAnyTransChache();
            }
            
        }
        String path = null;
        if (parameters.containsKey("parentId")) {
            String parentId = parameters.get("parentId");
            if ("phonetransfer_files_albumId".equals(parentId)) {
                path = createDefaultAlbum("files");
                return path;
            }
            // A root parentId is replaced by the external storage root. Any other value is treated
            // as a path, and either way it is URL-decoded next.
            if (FileUtils.isRootPath(parentId)) {
                path = Environment.getExternalStorageDirectory().getPath();
            } else {
                path = parentId;
            }
            try {
                path = URLDecoder.decode(path, "utf-8");
            } catch (UnsupportedEncodingException e) {
            
            }
            
        }
        // A missing parentId or an empty result falls back to the external storage root.
        return TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getPath() : path;
    }
    
    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. With base /sdcard/A, the
     * path /sdcard/A/../x becomes /sdcard/x and fails. Requiring base plus a separator keeps
     * /sdcard/AB from counting as inside /sdcard/A. An IOException returns false.
     */
    private static boolean isWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String childPath = new File(path).getCanonicalPath();
            return childPath.equals(basePath) || childPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Joins parentNode under parent and returns null when the result would leave parent. When
     * parent is null, the containment check is skipped.
     */
    private String createFolder(String parent, String parentNode) {
        String albumFolder = FileUtils.joinPath(parent, parentNode);
        if (parent != null && !isWithin(parent, albumFolder)) {
            return null;
        }
        File file = new File(albumFolder);
        if (file.exists() && file.isFile()) {
            file.delete();
        } else {
            file.mkdirs();
        }
        return albumFolder;
    }
    
    private String createImageAlbum(Map<String, String> parameters) {
        String path = null;
        // Unlike the audio and video builders, parentNode takes precedence here. It names a folder
        // inside Pictures under the app root.
        if (parameters.containsKey("parentNode")) {
            String parentNode = UrlUtils.decodeUrl(parameters.get("parentNode"));
            path = createFolder(createDefaultAlbum(Environment.DIRECTORY_PICTURES),
                    parentNode);
        } else if (parameters.containsKey("albumId")) {
            String albumId = parameters.get("albumId");
            // The fixed photo id maps to Pictures/photos. Other ids are returned straight from
            // PageCache, possibly null.
            if ("phonetransfer_photo_albumId".equals(albumId)) {
                path = createFolder(createDefaultAlbum(Environment.DIRECTORY_PICTURES),
                        "photos");
            } else {
                path = PageCache.getInstance().find(albumId);
            }
        }
        return path;
    }
    
    private String createVideoAlbum(Map<String, String> parameters) {
        String path = null;
        if (parameters.containsKey("albumId")) {
            String albumId = parameters.get("albumId");
            if ("phonetransfer_video_albumId".equals(albumId)) {
                path = createDefaultAlbum(Environment.DIRECTORY_MOVIES);
            } else {
                path = PageCache.getInstance().find(albumId);
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
            }
        } else if (parameters.containsKey("parentNode")) {
            String parentNode = UrlUtils.decodeUrl(parameters.get("parentNode"));
            path = createDefaultAlbum(parentNode);
        }
        return path;
    }
    
    /**
     * Maps the file type to its folder builder. An unrecognized type returns null.
     */
    public String create(String fileType, RequestData requestData) {
        String path = null;
        switch (fileType) {
            case "other":
                path = createFileFolder(requestData.getParameters());
                break;
            case "video":
                path = createVideoAlbum(requestData.getParameters());
                break;
            case "image":
                path = createImageAlbum(requestData.getParameters());
                break;
            case "audio":
                path = createAudioAlbum(requestData.getParameters());
                break;
        }
        return path;
    }
    
    /**
     * Upload endpoints return a fixed path under external storage when their builder gives null.
     * Those fallback folders are not created here. "/importvcf" returns the contact cache folder
     * with no fallback, and any other URI goes to createFileFolder.
     */
    public String create(String uri, Map<String, String> parameters) {
        String path;
        if ("/fileupload".equals(uri)) {
            path = createFileFolder(parameters);
            if (path != null) {
                return path;
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnyTrans/Files/";
        } else if ("/videoupload".equals(uri)) {
            path = createVideoAlbum(parameters);
            if (path != null) {
                return path;
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnyTrans/Videos/";
        } else if ("/audioupload".equals(uri)) {
            path = createAudioAlbum(parameters);
            if (path != null) {
                return path;
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnyTrans/Audios/";
        } else if ("/photoupload".equals(uri)) {
            path = createImageAlbum(parameters);
            if (path != null) {
                return path;
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnyTrans/Photos/";
        } else if ("/apkupload".equals(uri)) {
            path = createAppFileProviderPath();
            if (path != null) {
                return path;
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnyTrans/Apks/";
        } else if ("/importvcf".equals(uri)) {
            path = getSystemCacheFolder();
            return path;
        } else {
            return createFileFolder(parameters);
        }
    }
    
    /**
     * Ensures the app's root folder exists directly on external storage and returns its path. A
     * plain file with that name is deleted and replaced by a directory. mkdir creates one level
     * only.
     */
    public String createAnyTrans() {
        String anyTransfer = FileUtils.joinPath(Environment.getExternalStorageDirectory().getAbsolutePath(), "AnyTrans");
        File temp = new File(anyTransfer);
        if (temp.exists()) {
            if (!temp.isFile()) {
                return anyTransfer;
            } else {
                temp.delete();
                temp.mkdir();
            }
        } else {
            temp.mkdir();
        }
        return anyTransfer;
    }
    
    /**
     * Returns the hidden .cache folder under the app root, where message attachments are kept.
     */
    public String createAnyTransChache() {
        String filePath = FileUtils.joinPath(createAnyTrans(), ".cache");
        
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        } else {
            file.mkdirs();
        }
        return filePath;
    }
    
    /**
     * Calls mkdir on every use and returns the path with a trailing slash.
     */
    public String createAppFileProviderPath() {
        String anyTransfer = Environment.getExternalStorageDirectory().getPath() + "/apkInstallPageTmp/";
        File temp = new File(anyTransfer);
        temp.mkdir();
        return anyTransfer;
    }
    
    /**
     * The app root is created before the empty check, so it exists even when null is returned. The
     * child is made with mkdir, which needs that root. A name such as "../x" resolves outside the
     * root and yields null.
     */
    public String createDefaultAlbum(String album) {
        String anyTransFerPath = createAnyTrans();
        if (TextUtils.isEmpty(album)) {
            return null;
        }
        String albumPath = FileUtils.joinPath(anyTransFerPath, album);
        if (!isWithin(anyTransFerPath, albumPath)) {
            return null;
        }
        File file = new File(albumPath);
        if (file.exists()) {
            if (!file.isFile()) {
                return albumPath;
            } else {
                file.delete();
                file.mkdir();
            }
        } else {
            file.mkdir();
        }
        return albumPath;
    }
    
    /**
     * Returns the "download" folder under the app root, creating it if absent.
     */
    public String createDownloader() {
        String path = FileUtils.joinPath(createAnyTrans(), "download");
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        } else {
            file.mkdirs();
        }
        return path;
    }
    
    /**
     * The name is resolved inside the .cache folder. Returns true whenever the file existed,
     * whatever delete reports.
     */
    public boolean deleteMessageAttachment(String attachMentName) {
        String path = FileUtils.joinPath(createAnyTransChache(), attachMentName);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }
    
    //拿到系统默认的保存路径
    public String getSavePathFolder(String type) {
        // An empty type and any unrecognized type both use the "files" album.
        if (TextUtils.isEmpty(type)) {
            return createDefaultAlbum("files");
        }
        switch (type) {
            case "apk":
                return createAppFileProviderPath();
            case "audio":
                return createDefaultAlbum(Environment.DIRECTORY_MUSIC);
            case "video":
                return createDefaultAlbum(Environment.DIRECTORY_MOVIES);
            case "image":
                return createFolder(createDefaultAlbum(Environment.DIRECTORY_PICTURES), "photos");
            default:
                return createDefaultAlbum("files");
        }
    }
    
    /**
     * Builds a "contact" folder inside the app-specific external cache directory.
     */
    public String getSystemCacheFolder() {
        Context appContext = MainApplication.getAppContext();
        String cacheAbsolutePath = appContext.getExternalCacheDir().getAbsolutePath();
        return createFolder(cacheAbsolutePath, "contact");
    }
}
