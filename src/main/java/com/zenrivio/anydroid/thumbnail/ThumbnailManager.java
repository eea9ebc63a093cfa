/*
 * Picks and shows a thumbnail for a file entry in an ImageView. display classifies the file name
 * with FileClassification and the path by its prefix, then sends images to displayImage, remote
 * files to displayHTTPFile and existing local files to displayLocalFile. In every other case it
 * falls back to drawable icons, mostly from FileIconBitmapPool. Video, APK and audio thumbnails go
 * through RxJavaUtil.syncRun, and the view's tag holds the requested path so a stale result can be
 * recognised. The shared singleton holds no other state, so the only per-call state is each
 * ImageView's tag.
 */
package com.zenrivio.anydroid.thumbnail;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.bean.KeyBitmap;
import com.zenrivio.anydroid.model.apk.ApkQuery;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.model.file.FileIconBitmapPool;
import com.zenrivio.anydroid.model.media.audio.AudioThumbnail;
import com.zenrivio.anydroid.model.media.video.VideoThunbnail;
import com.zenrivio.anydroid.rx.RxJavaUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

public class ThumbnailManager {
    private static volatile ThumbnailManager instance;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the inner null check stops two threads that both saw null from each creating
     * one.
     */
    public static ThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (ThumbnailManager.class) {
                if (instance == null) {
                    instance = new ThumbnailManager();
                }
            }
        }
        return instance;
    }

    /**
     * 按文件类型显示缩略图：图片、网络文件、本地视频/音频/APK，否则显示类型图标
     *
     * @param fileName 文件名，用于判断文件类型
     * @param path     文件或缩略图位置
     * @param w        缩略图宽
     * @param h        缩略图高
     */
    public void display(ImageView imageView, String fileName, String path, int w, int h) {
        // An empty path still gets a type icon chosen from the file name, but only when there is a
        // view to draw it in.
        if (TextUtils.isEmpty(path) || imageView == null) {
            if (imageView != null) {
                String type = FileClassification.getInstance().getFileTypeFromUrl(fileName);
                MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(type), imageView);
            }
            return;
        }
        // Cleared so a background load started for an earlier path no longer matches this view.
        imageView.setTag(null);
        // The contact scheme is tested before the file type, so a contact entry always shows the
        // default contact icon whatever its name.
        if (path.startsWith("contact://")) {
            MainApplication.imageLoader.displayImage("drawable://" + R.mipmap.default_contact, imageView);
        } else {
            String fileType = FileClassification.getInstance().getFileTypeFromUrl(fileName);
            // The type is tested before the scheme, so an image on http goes through displayImage
            // with photo placeholders rather than displayHTTPFile.
            if ("image".equals(fileType)) {
                displayImage(imageView, path, w, h);
            } else if (path.startsWith("http://") || path.startsWith("https://")) {
                displayHTTPFile(imageView, path, w, h, fileType);
            } else {
                //截断 URL中的 file://
                String localPath = path;
                if (path.startsWith("file://")) {
                    localPath = path.replace("file://", "");
                }
                File file = new File(localPath);
                if (!file.exists()) {
                    MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), imageView);
                } else {
                    // An existing path that is not a regular file, such as a directory, gets the
                    // folder icon.
                    if (!file.isFile()) {
                        MainApplication.imageLoader.displayImage("drawable://" + R.mipmap.file_folder, imageView);
                    } else {
                        displayLocalFile(imageView, localPath, w, h, fileType);
                    }
                }
            }
        }

    }


    private void displayLocalFile(ImageView imageView, String localPath, int w, int h, String fileType) {
        switch (fileType) {
            case "video":
                RxJavaUtil<String, KeyBitmap> rxJavaUtil = new RxJavaUtil<>();
                // The tag is set before the load starts, so the callback can compare its key
                // against whatever path the view was last asked to show.
                imageView.setTag(localPath);
                rxJavaUtil.syncRun(localPath,
                        (String filePath) -> new KeyBitmap(filePath, VideoThunbnail.getVideoThumbnail(filePath, w, h)),
                        (KeyBitmap bitmap) -> {
                            if (bitmap.getBitmap() == null) {
                                //加载类型图标
                                if (bitmap.getKey().equals(imageView.getTag())) {
                                    MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), imageView);
                                }
                            } else {
                                // The bitmap is applied only while the tag still equals the path
                                // it was made for; a view recycled to another path ignores it.
                                if (imageView.getTag() != null && imageView.getTag() instanceof String && imageView.getTag().equals(bitmap.getKey())) {
                                    imageView.setImageBitmap(bitmap.getBitmap());
                                }
                            }
                        });
                break;
            case "apk":
                RxJavaUtil<String, KeyBitmap> rxJavaUtil1 = new RxJavaUtil<>();
                imageView.setTag(localPath);
                rxJavaUtil1.syncRun(localPath,
                        (String filePath) -> new KeyBitmap(filePath, new ApkQuery().getApkIconBitmap(filePath)),

                        (KeyBitmap bitmap) -> {
                            if (bitmap.getBitmap() == null) {
                                //加载类型图标
                                MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), imageView);
                            } else {
                                if (imageView.getTag() != null && imageView.getTag() instanceof String && imageView.getTag().equals(bitmap.getKey())) {
                                    imageView.setImageBitmap(bitmap.getBitmap());
                                }

                            }

                        });
                break;
            case "audio":
                RxJavaUtil<String, KeyBitmap> rxJavaUtil2 = new RxJavaUtil<>();
                imageView.setTag(localPath);
                rxJavaUtil2.syncRun(localPath,
                        (String filePath) -> new KeyBitmap(filePath, new AudioThumbnail().getAudioThumbnail(filePath, w, h)),

                        (KeyBitmap bitmap) -> {
                            if (bitmap.getBitmap() == null) {
                                //加载类型图标
                                MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), imageView);
                            } else {
                                if (imageView.getTag() != null && imageView.getTag() instanceof String && imageView.getTag().equals(bitmap.getKey())) {
                                    imageView.setImageBitmap(bitmap.getBitmap());
                                }

                            }

                        });
                break;
            default:
                // Types without a generated thumbnail, such as documents, show only their type
                // icon.
                MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), imageView);
        }
    }


    /**
     * 加载网络文件
     *
     * @param path      网络文件路径
     * @param w         缩略图宽
     * @param h         缩略图高
     */
    private void displayHTTPFile(ImageView imageView, String path, int w, int h, String fileType) {
        // The type icon is shown while the remote file loads, and w by h is passed as the target
        // size for decoding.
        MainApplication.imageLoader.displayImage(path, new ImageViewAware(imageView), new DisplayImageOptions.Builder().showImageOnLoading(FileIconBitmapPool.getInstance().getFileIcon(fileType)).build(), new ImageSize(w, h), null, null);
    }


    /**
     * 加载图片
     *
     * @param path      图片路径，以/storage开头的本地路径需补上前缀file://
     */
    private void displayImage(ImageView imageView, String path, int w, int h) {
        String originPath = path;
        if (originPath.startsWith("/storage")) {
            originPath = "file://" + originPath;
        }
        if (!originPath.startsWith("file://") && !originPath.startsWith("http://") && !originPath.startsWith("https://")) {
            MainApplication.imageLoader.displayImage("drawable://" + R.mipmap.file_unknow, imageView);
            return;
        }
        // A photo placeholder is shown while loading and a broken-photo icon on failure.
        MainApplication.imageLoader.displayImage(originPath, new ImageViewAware(imageView), new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.file_photo).showImageOnFail(R.mipmap.file_photo_broken).build(), new ImageSize(w, h), null, null);
    }
}
