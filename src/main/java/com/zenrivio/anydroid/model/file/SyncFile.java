/*
 * Brings a changed file path to the media side: syncToDevice builds a media scanner client for the
 * path, and the two-argument form then passes a _data selection for that path to the FileAcceptor
 * that matches its type.
 */
package com.zenrivio.anydroid.model.file;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.IMBMediaScannerConnectionClient;

import app.media.AudioProvider;
import app.media.FileAcceptor;
import app.media.FileProvider;
import app.media.ImageRepository;
import app.media.VideoStore;

import java.io.File;

public class SyncFile {

    /**
     * One acceptor per media kind, built on first use in delDb and reused on later calls.
     */
    private FileAcceptor delImage;
    private FileAcceptor delAudio;
    private FileAcceptor delVideo;
    private FileAcceptor delFiles;

    /**
     * Chooses the acceptor from the type FileClassification gives for the path: image, audio and
     * video each get their own store, and any other type gets a FileProvider. Every branch builds
     * the same _data selection.
     */
    private void delDb(String path){
        String fileType = FileClassification.getInstance().getFileTypeFromUrl(path);
        FileAcceptor provider;
        StringBuilder selection = new StringBuilder();
        if("image".equals(fileType)){
            if(delImage == null){
                delImage = new ImageRepository();
            }

            provider = delImage;
            selection.append("_data='");
        }else if("audio".equals(fileType)){
            if(delAudio == null){
                delAudio = new AudioProvider();
            }

            provider = delAudio;
            selection.append("_data='");
        }else if("video".equals(fileType)){
            if(delVideo == null){
                delVideo = new VideoStore();
            }

            provider = delVideo;
            selection.append("_data='");
        }else{
            if(delFiles == null){
                delFiles = new FileProvider();
            }

            provider = delFiles;
            selection.append("_data='");
        }

        // 转义单引号,避免路径破坏 SQL 语句
        selection.append(path.replace("'", "''")).append("'");
        // Example: /sdcard/it's.mp3 becomes the selection _data='/sdcard/it''s.mp3'.
        provider.accepts(selection.toString());
    }

    /**
     * 同步相应的媒体文件到媒体库
     *
     * @param path 文件路径
     */
    public void syncToDevice(String path) {
        final Context mContext = MainApplication.getAppContext();
        File file = new File(path);
        // The completion callback is empty, so nothing in this class waits for or reacts to the
        // scan result.
        IMBMediaScannerConnectionClient connectionClient = new IMBMediaScannerConnectionClient(mContext, file, null) {
            @Override
            public void onScanFileCompleted(String path, Uri uri) {

            }
        };
    }

    public void syncToDevice(String path,boolean is){
        // A null or empty path returns before either the scan or the database step.
        if(TextUtils.isEmpty(path)){
            return;
        }

        syncToDevice(path);
        delDb(path);
    }
}
