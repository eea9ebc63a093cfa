package com.zenrivio.anydroid.play;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import com.zenrivio.anydroid.model.apk.ApkModel;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import playback.AudioPlaybackController;
import com.zenrivio.anydroid.util.DefaultOpenFile;
import com.zenrivio.anydroid.util.FileUtil;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.view.play.PhotoSinglePlayActivity;
import com.zenrivio.anydroid.view.play.PlayAudioActivity;
import com.zenrivio.anydroid.view.play.PlayVideoActivity;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;

import java.io.File;

public class PlayModel {
    private static final String TAG = PlayModel.class.getName();
    
    /**
     * play file
     */
    public void play(Context context, FileMetaViewData fileMetaViewData){
        // The file id is used as the path or location string that UrlSource classifies.
        play(context,fileMetaViewData.getFileId(), fileMetaViewData.getThumbnailUrl());
    }

    public void play(Context context,String url, String thumbnailUrl) {
        try {
            // UrlSource.getType never returns null or empty for an empty url; it returns
            // UrlType.unkonwn, which matches no case below, so nothing opens.
            String urlType= UrlSource.getType(url);
            if (TextUtils.isEmpty(urlType)){
                return;
            }
            // Cases compare against the UrlType constants, so a kind with no case, such as
            // unkonwn, falls through and does nothing.
            switch ( urlType ) {
                case UrlType.local:
                    playLocal( context,url, thumbnailUrl );
                    break;
                case UrlType.contact:
                    openContact(context,url);
                    break;
                case UrlType.web:
                    Toast.makeText(context,context.getResources().getString(R.string.transfer_cloud_file_not_preview), Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            // Failures from classifying, toasting or starting activities are logged here and never
            // reach the caller.
            LogMessagerUtil.logERROR(TAG,"paly file:"+ e.getMessage());
        }
    }

    public boolean playLocal(Context context,String url,String thumbnailUrl) {
        File file = new File( url );
        // A path that UrlSource accepted only by its /storage/ or /system/ prefix can still be
        // missing, and stops here.
        if (!file.exists()){
            Toast.makeText(context,context.getResources().getString(R.string.file_not_exit),Toast.LENGTH_SHORT).show();
            // Returns true when the call was handled here, through the toast, a media screen or
            // the installer; it returns false only when the file goes to DefaultOpenFile.
            return  true;
        }
        // The MIME type comes from the url string itself, so it decides both the media branch and
        // the APK check below.
        String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(url);
        //Play local media files
        boolean playSucceed = palyMedia(context,mimeType, url,thumbnailUrl);
        // The thumbnail URL was passed as palyMedia's albumId argument, so for video it is stored
        // as the album id.
        if (playSucceed){
            return playSucceed;
        }
        // This is the standard MIME type for Android package files; they go to the installer and
        // not to a viewer.
        if("application/vnd.android.package-archive".equals(mimeType)){
            openApk(url);
            return true;
        }

        //To open other file types
        new DefaultOpenFile(context).OpenFile(  url,mimeType);
        // False tells the caller that the file went to the general opener and not to a screen of
        // this app.
        return false;
    }

    private boolean openContact(Context context,String detailUrl) {
        // Empty input counts as handled, and no analytics event is sent.
        if (TextUtils.isEmpty(detailUrl)){
            return true;
        }
        FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Contact"});
        // Only strings with this prefix open a detail screen; any other non-empty string still
        // sends the event and returns true.
        if (detailUrl.startsWith("contact://")){
            detailUrl=detailUrl.replace("contact://","");
            openContactDetail(context,detailUrl);
        }
        return true;
    }

    public void openContactDetail(Context context,String contactId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
            // The id is added as one path segment after ContactsContract.Contacts.CONTENT_URI, and
            // ACTION_VIEW opens that contact's entry.
            Uri uri = Uri.withAppendedPath(contactUri, contactId);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void openApk(String url){
        try {
            FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Apk"});
            // On Android 7.0 (API 24) and above, the APK is installed from a copy placed in the
            // directory from createAppFileProviderPath, not from its own path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String fileName =new File(url).getName();
                CreateAlbum createAlbum = new CreateAlbum();
                String appPath = createAlbum.createAppFileProviderPath();
                String pathNew = FileUtil.comebine(appPath,fileName);
                // The copy is skipped when the APK already sits at the target path, so the file is
                // not deleted and then copied onto itself.
                if (!pathNew.equals(url)){
                    File fileNew = new File(pathNew);
                    // An older file with the same name in the target directory is removed before
                    // the copy.
                    if (fileNew.exists()){
                        fileNew.delete();
                    }
                    FileUtil.copyFile(url,pathNew);
                }
                // From here on the target path is used even when the copy step was skipped.
                url = pathNew;
            }
            ApkModel model = new ApkModel();
            model.installApk(url);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG,"open apk ex:"+e.getMessage());
        }
    }
    
    
    public boolean palyMedia(Context context,String mimeType, String url,String albumId) {
        boolean isDownload = true;
        // getFileTypeMedia maps the MIME type to "video", "audio" or "image"; an empty result
        // means the file is not media and the caller tries other handlers.
        String meidaType= FileClassification.getInstance().getFileTypeMedia(mimeType);
        if (TextUtils.isEmpty(meidaType)){
            return  false;
        }
        switch ( meidaType ) {
            case "video":
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Video"});
                palyVideo(context,url,albumId);
                break;
            case "audio":
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Audio"});
                palyAudio(context,url);
                break;
            case "image":
                FirebaseClient.send("preview_media_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Photo"});
                palyImage( context,url );
                break;
            default:
                // A non-empty type with no case here also returns false, so playLocal goes on to
                // the APK check and the general opener.
                isDownload = false;
                break;
        }
        return isDownload;
    }
    
    /**
     * play file
     */
    private void palyImage(Context context ,String imagePath) {
        // PhotoSinglePlayActivity receives the file path in the "imageUrl" extra.
        Intent intent = new Intent();
        intent.setClass(context, PhotoSinglePlayActivity.class);
        intent.putExtra("imageUrl",imagePath);
        context.startActivity(intent);
    }

    /**
     * play file
     */
    private void palyAudio(Context context,String audioPath) {
        File audio = new File( audioPath );
        try {
            // The name is the last part of the path, for example "song.mp3" for
            // "/storage/x/song.mp3".
            AudioViewData audioViewData = new AudioViewData();
            audioViewData.setUrl(audioPath);
            audioViewData.setName(audio.getName());
            AudioPlaybackController audioPlayProxy= new AudioPlaybackController(  );
            // Only the position that AudioPlaybackController returns for this entry reaches
            // PlayAudioActivity; the path itself is not put in the intent.
            int position = audioPlayProxy.getPlayPosition(audioViewData);

            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.setClass( context, PlayAudioActivity.class );
            context.startActivity( intent );
        } catch (Exception ex) {
            // Any failure building the entry or starting the activity shows the player error toast
            // in place of the screen.
            Toast.makeText(context, context.getResources().getString(R.string.video_player_error_toast), Toast.LENGTH_SHORT).show();
            String temp = ex.getMessage() ;
        }
    }
    
    private void palyVideo( Context context,String videoPath,String albumId) {
        File video = new File( videoPath );
        // A missing file returns silently here, with no toast, after palyMedia has already sent
        // its analytics event.
        if (!video.exists()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, PlayVideoActivity.class);
        Gson gson = new Gson();
        VideoViewData videoViewData = new VideoViewData();
        videoViewData.setUrl(videoPath);
        videoViewData.setName(video.getName());
        videoViewData.setAlbumId(albumId);
        // The path, name and album id go to PlayVideoActivity as one Gson JSON string in the
        // "play_video" extra.
        String videoJson = gson.toJson(videoViewData);
        intent.putExtra("play_video", videoJson);
        context.startActivity(intent);
    }
}
