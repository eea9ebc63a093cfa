/*
 * Shows an icon or thumbnail for a file entry in an ImageView, chosen by the path's scheme and by
 * the type FileClassification derives from the file name. displayFileIcon routes contacts, images,
 * remote URLs, missing files, folders and local files to fixed drawables, to the shared
 * MainApplication.imageLoader, or to loadLocalThumbnail. For local video, audio and APK files, a
 * load function and an apply consumer run through RxHelper. The view's tag is set to the path
 * first, so each apply step can ignore a result meant for a path the view no longer shows.
 */
package app.image;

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
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import rx.RxHelper;

import java.io.File;

public class ThumbnailLoader {

    private volatile static ThumbnailLoader instance;

    /**
     * Double-checked lazy creation; the volatile field makes the published instance fully built.
     */
    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            synchronized (ThumbnailLoader.class) {
                if (instance == null) {
                    instance = new ThumbnailLoader();
                }
            }
        }
        return instance;
    }


    public void displayFileIcon(ImageView iconView, String fileName, String path, int imageWidth, int imageHeight) {
        // An empty path or null view goes to the else branch, which shows the type icon if there
        // is a view.
        if (!TextUtils.isEmpty(path) && iconView != null) {
            if (path.startsWith("contact://")) {
                MainApplication.imageLoader.displayImage("drawable://" + R.drawable.file_contacts, iconView);
            } else {
                String fileType = FileClassification.getInstance().getFileTypeFromUrl(fileName);
                // The type comes from fileName, not path, so an image name leads to
                // displayImageUrl even for a contact-less local or remote path.
                if ("image".equals(fileType)) {
                    displayImageUrl(iconView, path, imageWidth, imageHeight);
                }
                else if (path.startsWith("http://") || path.startsWith("https://")) {
                    displayWithIconPlaceholder(iconView, path, imageWidth, imageHeight, fileType);
                } else {
                    if (path.startsWith("file://")) {
                        path = path.replace("file://", "");

                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), iconView);
                    } else {
                        // An existing directory gets the folder icon; only regular files get a
                        // thumbnail.
                        if (file.isFile()) {
                            loadLocalThumbnail(iconView, path, imageWidth, imageHeight, fileType);
                        } else {
                            MainApplication.imageLoader.displayImage("drawable://" + R.drawable.file_folder, iconView);
                        }
                    }
                }
            }
        } else {
            if (iconView != null) {
                String fileType = FileClassification.getInstance().getFileTypeFromUrl(fileName);
                MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), iconView);
            }
        }
    }

    private void displayWithIconPlaceholder(ImageView iconView, String path, int imageWidth, int imageHeight, String fileType) {
        // The type icon shows while the remote file loads, decoded at the requested size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(FileIconBitmapPool.getInstance().getFileIcon(fileType))
                .build();
        MainApplication.imageLoader.displayImage(path, new ImageViewAware(iconView) , options, new ImageSize(imageWidth, imageHeight), null, null);
    }

    private void displayImageUrl(ImageView iconView, String path, int imageWidth, int imageHeight) {
        if (path.startsWith("/storage")) {
            path = "file://" + path;
        }
        if (path.startsWith("file://") || path.startsWith("http://") || path.startsWith("https://")) {
            MainApplication.imageLoader.displayImage(path, new ImageViewAware(iconView), new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_img_default).showImageOnFail(R.drawable.txt_img_loading).build(), new ImageSize(imageWidth, imageHeight), null, null);
        } else {
            MainApplication.imageLoader.displayImage("drawable://" + R.drawable.icon_img_default, iconView);
        }
    }


    /**
     * 根据文件类型显示本地缩略图
     */
    private void loadLocalThumbnail(ImageView iconView, String path, int imageWidth, int imageHeight, String fileType) {
        // Each thumbnail case tags the view with path before the load starts. The matching apply
        // method compares that tag with the result's key.
        switch (fileType) {
            case "video":
                RxHelper videoRxHelper = new RxHelper();
                iconView.setTag(path);
                // RxHelper passes path to loadVideoThumbnail and hands the KeyBitmap result to
                // applyVideoThumbnail.
                videoRxHelper.subscribeFunction(path, (IFunction<String, KeyBitmap>) (d) -> loadVideoThumbnail(imageWidth, imageHeight, d), (IConsumer<KeyBitmap>) (bitmap) -> applyVideoThumbnail(fileType, iconView, bitmap));
                break;
            case "audio":
                RxHelper audioRxHelper = new RxHelper();
                iconView.setTag(path);
                audioRxHelper.subscribeFunction(path, (IFunction<String, KeyBitmap>) (d) -> loadAudioThumbnail(imageWidth, imageHeight, d), (IConsumer<KeyBitmap>) (bitmap) -> applyAudioThumbnail(fileType, iconView, bitmap));
                break;
            case "apk":
                RxHelper apkRxHelper = new RxHelper();
                iconView.setTag(path);
                apkRxHelper.subscribeFunction(path, (IFunction<String, KeyBitmap>) (d) -> loadApkIcon(d), (IConsumer<KeyBitmap>) (bitmap) -> applyApkIcon(fileType, iconView, bitmap));
                break;
            // Any other type, including documents, gets the static icon for its type.
            default:
                MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), iconView);
                break;
        }
    }

    /**
     * 加载本地视频缩略图
     */
    private static KeyBitmap loadVideoThumbnail(int imageWidth, int imageHeight, String videoPath) {
        // The path is kept as the key so the result can be matched against the view's tag.
        return new KeyBitmap(videoPath, VideoThunbnail.getVideoThumbnail(videoPath, imageWidth, imageHeight));
    }

    private static void applyVideoThumbnail(String fileType, ImageView iconView, KeyBitmap bitmap) {
        // A missing bitmap shows the type icon without checking the tag. A bitmap is applied only
        // when the tag still equals its path, so a recycled view that now shows another file is
        // left alone.
        if (bitmap.getBitmap() == null) {
            MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), iconView);
        } else if (iconView.getTag() != null && iconView.getTag() instanceof String && iconView.getTag().equals(bitmap.getKey())) {
            iconView.setImageBitmap(bitmap.getBitmap());
        }
    }

    /**
     * 加载本地音乐缩略图
     */
    private static KeyBitmap loadAudioThumbnail(int imageWidth, int imageHeight, String audioPath) {
        // Same path-keyed result as the video loader, built from the audio file's embedded artwork
        // via AudioThumbnail.
        return new KeyBitmap(audioPath, new AudioThumbnail().getAudioThumbnail(audioPath, imageWidth, imageHeight));
    }

    private static void applyAudioThumbnail(String fileType, ImageView iconView, KeyBitmap bitmap) {
        // Same rule as applyVideoThumbnail: null gives the type icon, and a bitmap applies only
        // while the tag still equals the path.
        if (bitmap.getBitmap() == null) {
            MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), iconView);
        } else if (iconView.getTag() != null && iconView.getTag() instanceof String && iconView.getTag().equals(bitmap.getKey())) {
            iconView.setImageBitmap(bitmap.getBitmap());
        }
    }

    private static KeyBitmap loadApkIcon(String apkPath) {
        // The icon is read from the APK file at apkPath, with the path as the key.
        return new KeyBitmap(apkPath, new ApkQuery().getApkIconBitmap(apkPath));
    }

    private static void applyApkIcon(String fileType, ImageView iconView, KeyBitmap bitmap) {
        // Same tag check as the video and audio cases, so a stale APK icon is not shown in a
        // reused view.
        if (bitmap.getBitmap() == null) {
            MainApplication.imageLoader.displayImage("drawable://" + FileIconBitmapPool.getInstance().getFileIcon(fileType), iconView);
        } else if (iconView.getTag() != null && iconView.getTag() instanceof String && iconView.getTag().equals(bitmap.getKey())) {
            iconView.setImageBitmap(bitmap.getBitmap());
        }
    }

}
