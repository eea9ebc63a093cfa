/*
 * Previews files stored in the cloud, picking a viewer from the MIME type worked out from the file
 * name. play gets a download URL from CloudClientManager (images skip this step) and then passes
 * it to playMedia. From there, video opens in a web view, audio in the audio player, and images
 * open with Diooto over every image in the list. Documents are downloaded to the cache directory
 * and opened, and any other type gets a VIEW intent. After a preview starts, the optional CallBack
 * is told through preview(), in some paths only once a download has finished.
 */
package com.zenrivio.anydroid.play;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import com.zenrivio.anydroid.model.file.FileClassification;
import playback.AudioPlaybackController;
import com.zenrivio.anydroid.rx.RxJavaUtil;
import com.zenrivio.anydroid.util.DefaultOpenFile;
import com.zenrivio.anydroid.util.FileUtil;
import app.util2.DeviceId;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.view.activity.VideoWebViewActivity;
import com.zenrivio.anydroid.view.play.PlayAudioActivity;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import misavik.basicmodel.CloudUserAuth;

public class WebPlayModel {
    /**
     * Optional listener, checked for null before each use and set only through setCallBack;
     * preview() runs once a viewer has been started or a download has succeeded.
     */
    private CallBack callBack;
    public void play(Context context, RecyclerView rvView,int position, CloudUserAuth auth , FileMetaViewData fileEntity, List<FileMetaViewData> list) {
        String fileName = fileEntity.getName();
        // The MIME type comes from the file name, not from the content, so a wrong extension picks
        // a wrong viewer.
        String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(fileName);
        String fileType = FileClassification.getInstance().getFileType(mimeType);
        // Images need no download URL: Diooto loads them by file id with the auth object, so an
        // empty URL is passed on.
        if ("image".equals(fileType)){
            play( "",auth ,context,rvView,position, fileEntity,list);
            return;
        }
        // For every other type, playback waits for CloudClientManager to deliver the download URL
        // to this lambda.
        CloudClientManager.getInstance().getDownloadUrl(auth,fileEntity.getFileId(),fileName,(downloadUrl)->{
            play( downloadUrl,auth,context ,rvView,position,fileEntity,list);
        } );
    }

    private void play( String downloadUrl, CloudUserAuth auth , Context context, RecyclerView rvView, int position, FileMetaViewData fileEntity, List<FileMetaViewData> list) {
        // A file with no id cannot be fetched or shown, so it gets a "file not exist" toast.
        if( TextUtils.isEmpty(fileEntity.getFileId())){
            Toast.makeText(context,context.getResources().getString(R.string.file_not_exit),Toast.LENGTH_SHORT).show();
            return ;
        }
        String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(fileEntity.getName());
        playMedia( downloadUrl,auth ,context,rvView,position,mimeType, fileEntity,list);

    }

    public boolean playMedia( String filePath, CloudUserAuth auth , Context context, RecyclerView rvView, int position, String mimeType, FileMetaViewData fileEntity, List<FileMetaViewData> list) {
        // Returns true only for video, audio and image, whose viewers open at once; documents and
        // other types return false.
        boolean isDownload = true;
        String fileType= FileClassification.getInstance().getFileType(mimeType);
        // A null type becomes "" so the switch does not throw on null and the default branch runs.
        if (TextUtils.isEmpty(fileType)){
            fileType="";
        }
        switch ( fileType ) {
            case "video":
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Video"});
                playVideo(context,filePath, fileEntity);
                break;
            case "audio":
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Audio"});
                playAudio(context,filePath, fileEntity);
                break;
            case "image":
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Photo"});
                playImage(auth,context, rvView,position,fileEntity,list);
                break ;
            // Every document-like type shares one analytics event and the download-then-open path.
            case "book":
            case "pdf":
            case "text":
            case "word":
            case "ppt":
            case "excel":
            case "doc":
                FirebaseClient.send("preview_document_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Document"});
                download(filePath,fileEntity);
                // The document may still be downloading when this returns, so no preview has
                // started yet.
                isDownload = false;
                break;
            default:
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"cloud", "Other"});
                // Other types are given to whatever app can VIEW the download URL.
                context.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(filePath)));
                if (callBack!=null){
                    callBack.preview();
                }
                isDownload = false;
                break;
        }
        return isDownload;
    }

    private void download( String filePath, FileMetaViewData fileEntity) {
        // The internal cache is the fallback; the external cache is used when it exists.
        String cacheDir =  MainApplication.getContext().getCacheDir().getAbsolutePath();
        if (MainApplication.getContext().getExternalCacheDir()!=null&&MainApplication.getContext().getExternalCacheDir().exists()){
            cacheDir =  MainApplication.getContext().getExternalCacheDir().getAbsolutePath();
        }
        // The save name is the cloud file name, so the check below ensures the name cannot point
        // outside the cache directory.
        String savePath = FileUtil.comebine(cacheDir,fileEntity.getName());
        // For example, a name that joins to "/cache/../x" resolves to "/x", which fails the check,
        // and the file is not downloaded.
        if (!isInsideDir(cacheDir, savePath)) {
            LogMessagerUtil.debug(getClass(),"invalid file name:"+fileEntity.getName());
            return;
        }
        // Reuses a cached copy whose length equals the reported size. A missing file is downloaded
        // even when the reported size is 0.
        if( new File( savePath ).exists() && new File( savePath ).length() == fileEntity.getSize()) {
            if (callBack!=null){
                callBack.preview();
            }
            play(savePath);
            return;
        }
        HttpRequestData httpRequestData = new HttpRequestData();
        // The request id comes from DeviceId.generateFallbackId.
        httpRequestData.setId( DeviceId.generateFallbackId());
        httpRequestData.setUrl(filePath);
        Map<String,String> paramsBody=new HashMap<>();
        paramsBody.put("savePath",savePath);
        // The save path and the expected size go to the downloader as string parameters;
        // reallyDownload later reads savePath back from this map.
        paramsBody.put("size",String.valueOf(fileEntity.getSize()));
        httpRequestData.setParamsBody(paramsBody);

        // RxJavaUtil.syncRun is given reallyDownload as the work step; its result is only logged.
        new RxJavaUtil<HttpRequestData, Boolean>().syncRun( httpRequestData,d->reallyDownload(httpRequestData),isd->{
            if (isd!=null){
                LogMessagerUtil.debug(getClass(),"download"+isd);
            }
        });
    }

    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before they
     * are compared.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            // The trailing separator stops a sibling such as "/cache2/a" from matching the base
            // "/cache".
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    private boolean reallyDownload( HttpRequestData httpRequestData) {
        // The listener may be called for several task states; each one is logged.
        return HttpDownloader.getInstance().download( httpRequestData,data -> {
            LogMessagerUtil.debug( getClass(), data.getTaskEnum().toString() );
            // Only the succeed state opens the file; other states are just logged.
            if ( TaskEnum.succeed.equals( data.getTaskEnum() ) ) {
                if ( callBack != null ) {
                    callBack.preview();
                }
                // The path is read back from the request's parameters, which download filled in
                // above.
                play( httpRequestData.getParamsBody().get("savePath") );
            }
        } );
    }

    private void play( String savePath) {
        // The application context is used here, since this can run from a download listener after
        // the caller's screen is gone.
        String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(savePath);
        new DefaultOpenFile(  MainApplication.getContext()).OpenFile(savePath,mimeType);
    }

    private void playVideo(Context context, String filePath, FileMetaViewData fileEntity) {
        // The toast comes first, then VideoWebViewActivity opens with the download URL as its
        // data.
        Toast.makeText(context, R.string.mov_play,Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context,VideoWebViewActivity.class);
        intent.setData(Uri.parse(filePath));
        context.startActivity(intent);
        if (callBack!=null){
            callBack.preview();
        }
    }
    public void setCallBack( CallBack callBack ) {
        this.callBack = callBack;
    }
    /**
     * Lets the owner react once a preview has opened, or once a document download has finished.
     */
    public interface CallBack{
        void preview();
    }
    private void playAudio( Context context, String filePath, FileMetaViewData fileEntity ) {
        try {
            AudioViewData audioViewData = new AudioViewData();
            audioViewData.setUrl( filePath );
            audioViewData.setName( fileEntity.getName() );
            // Duration starts at 0 because a cloud file has no local metadata to read it from.
            audioViewData.setDuration( 0L );
            audioViewData.setThumbnailUrl( fileEntity.getThumbnailUrl());
            AudioPlaybackController audioPlayProxy = new AudioPlaybackController();
            // As in the local player, only the position that AudioPlaybackController returns is
            // passed to PlayAudioActivity.
            int position = audioPlayProxy.getPlayPosition( audioViewData );
            Intent intent = new Intent();
                intent.putExtra( "position", position );
                intent.setClass( context, PlayAudioActivity.class );
           context.startActivity( intent );
        } catch ( Exception ex ) {
            Toast.makeText( context, context.getResources().getString( R.string.video_player_error_toast ), Toast.LENGTH_SHORT ).show();
            String temp = ex.getMessage();
        }
        // preview() runs even when starting the player failed and the error toast was shown.
        if (callBack!=null){
            callBack.preview();
        }
    }

    /**
     * play file
     */
    private void playImage(CloudUserAuth auth, Context context, RecyclerView rvView,int position, FileMetaViewData fileEntity, List<FileMetaViewData> list) {
        openPicture(auth, context,rvView,position, fileEntity,list);
        if (callBack!=null){
            callBack.preview();
        }
    }


    private void openPicture(CloudUserAuth auth, Context context, RecyclerView rvView, int index, FileMetaViewData fileEntity, List<FileMetaViewData> entityList) {
        List<String> urls = new ArrayList<>();
        List<String> thumbs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        // Only entries whose name maps to "image" go into the viewer, so an index in these lists
        // can differ from the same entry's index in entityList.
        for (FileMetaViewData fileMetaViewData : entityList){
            String type = FileClassification.getInstance().getFileTypeFromUrl(fileMetaViewData.getName());
            if (type!=null){
                if (type.equals("image")){
                    // File ids stand in for URLs, since the images are fetched with the auth
                    // object.
                    urls.add(fileMetaViewData.getFileId());
                    thumbs.add(fileMetaViewData.getThumbnailUrl());
                    names.add(fileMetaViewData.getName());
                    sizes.add(fileMetaViewData.getSize());
                }
            }
        }
        // With no name match, the viewer starts at the first image.
        int position = 0;
        // indexOf gives the first match, so with duplicate names such as [a, b, a] and target "a",
        // the position is 0.
        for (String name:names){
            if (fileEntity.getName().equals(name)){
                position = names.indexOf(name);
            }
        }
        // position selects the image in the filtered lists, while views(rvView, index, entityList)
        // gets the index of the tapped item in the full list.
        new Diooto(context)
                .urls(urls.toArray(new String[0]))
                .names(names)
                .thumbs(thumbs.toArray(new String[0]))
                .sizes(sizes.toArray(new Long[0]))
                .auth(auth)
                .type(DiootoConfig.PHOTO)
                .immersive(false)
                .position(position)
                .views(rvView, index, entityList)
                .setIndicator(new TextIndexIndicator())
                .loadPhotoBeforeShowBigImage((imageView, thumbUrl) -> {
                })
                .setProgress(new DefaultCircleProgress())
                .start();
    }
}
