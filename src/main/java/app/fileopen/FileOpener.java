package app.fileopen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.apk.ApkModel;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.anydroid.view.play.PlayAudioActivity;
import com.zenrivio.anydroid.view.play.PlayVideoActivity;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;

import java.io.File;

import com.zenrivio.anydroid.util.DefaultOpenFile;
import app.util2.FileUtils;

import log.Logger;

import playback.AudioPlaybackController;

public class FileOpener {
    private static final String TAG = FileOpener.class.getName();


    private void playAudio(Context context, String path) {
        File file = new File(path);
        try {
            AudioViewData audio = new AudioViewData();
            audio.setUrl(path);
            audio.setName(file.getName());
            AudioPlaybackController audioController = new AudioPlaybackController();
            // The controller maps the file to a position, which the audio activity receives as the
            // "position" extra; any failure here or in starting the activity shows a play-error
            // toast.
            int index = audioController.getPlayPosition(audio);

            Intent audioiIntent = new Intent();
            audioiIntent.putExtra("position", index);
            audioiIntent.setClass(context, PlayAudioActivity.class);
            context.startActivity(audioiIntent);
        }catch (Exception e){
            Toast.makeText(context, context.getResources().getString(R.string.tip_play_audio_file_error), Toast.LENGTH_SHORT).show();
            e.getMessage();
        }
    }

    /**
     * @param thumbnail 视频缩略图id
     */
    private void playVideo(Context context, String path, String thumbnail) {
        File file = new File(path);
        // A missing video file returns silently, while openPath shows a toast for a missing file.
        if (!file.exists())
            return;

        Intent intent = new Intent();
        intent.setClass(context, PlayVideoActivity.class);

        Gson gson = new Gson();
        VideoViewData video = new VideoViewData();
        video.setUrl(path);
        video.setName(file.getName());
        // The thumbnail ID is carried in the album ID field, and the whole object travels as JSON
        // in the "play_video" extra.
        video.setAlbumId(thumbnail);
        intent.putExtra("play_video", gson.toJson(video));

        context.startActivity(intent);
    }

    public void installApk(String path) {
        try {
            // From API 24 on, the APK is installed from a copy under the app's file-provider
            // directory. For example, /storage/emulated/0/Download/a.apk becomes
            // joinPath(providerDir, "a.apk"). An existing file at the target is deleted before
            // copying, and the copy is skipped when the path already is the target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String fileName = new File(path).getName();
                String fileProviderPath = new CreateAlbum().createAppFileProviderPath();
                String target = FileUtils.joinPath(fileProviderPath, fileName);
                if(!target.equals(path)){
                    File file = new File(target);
                    if(file.exists()) file.delete();
                    FileUtils.copyFile(path,target);
                }
                path=target;
            }
            ApkModel apkModel = new ApkModel();
            apkModel.installApk(path);
        } catch (Exception ex) {
            // Any exception, including a failed copy, is only logged, so callers get no signal
            // that installation did not start.
            Logger.e(TAG, "open apk ex:" + ex.getMessage());
        }
    }

    public  boolean openMedia(Context context, String mime, String path,String thumbnailId) {
        String category= FileClassification.getInstance().getFileTypeMedia(mime);
        // An empty category means the MIME type is not treated as media, and openPath moves on to
        // its other handlers.
        if(TextUtils.isEmpty(category)) return false;
        switch (category) {
            case "audio":
                playAudio(context, path);
                return true;
            case "image":
                // Images return false, so openPath continues to the APK check and then to
                // DefaultOpenFile.
                return false;
            case "video":
                playVideo(context, path,thumbnailId);
                return true;
        }
        return false;
    }

    public void openFile(Context context,FileMetaViewData fileMeta){
        openByType(context,fileMeta.getFileId(),fileMeta.getThumbnailUrl());
    }
    public void openByType(Context context,String path,String thumbnailId) {
        try {
            // resolveSource returns "local", "contact" or "unkonwn"; the last matches no case and
            // nothing is opened.
            String fileType=FileSourceResolver.resolveSource(path );
            if(TextUtils.isEmpty(fileType)) return;
            switch (fileType){
                case "local":
                    openPath(context,path,thumbnailId);
                    break;
                case "contact":
                    openContact(context,path);
                    break;
                case "web":
                    Toast.makeText(context, context.getResources().getString(R.string.please_see_it_on_google_play), Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        } catch (Exception ex) {
            Logger.e(TAG, "paly file:" + ex.getMessage());
        }
    }



    /**
     * 根据文件路径判断文件类型，播放文件
     *
     * @param context 窗口
     * @param path    文件路径
     * @return 是否已经处理
     */
    public boolean openPath(Context context, String path, String thumbnail) {
        File fileSrc = new File(path);
        if (!fileSrc.exists()) {
            Toast.makeText(context, context.getResources().getString(R.string.no_file), Toast.LENGTH_SHORT).show();
            // A missing file is reported by toast and still counts as handled, so true is
            // returned.
            return true;
        }
        String mine = FileClassification.getInstance().getMimeTypeFromUrl(path);

        // Order matters: media players first, then the APK MIME type, and only then the generic
        // opener.
        if(openMedia(context, mine, path,thumbnail)) return true;
        if ("application/vnd.android.package-archive".equals(mine)) {
            this.installApk(path);
            return true;
        }
        DefaultOpenFile fo=new DefaultOpenFile(context);
        fo.OpenFile(path,mine);
        // Returns false only when the file is handed to DefaultOpenFile; every other branch
        // returns true.
        return false;
    }


    private boolean openContact(Context context, String path) {
        if (TextUtils.isEmpty(path)) return true;
        if (path.startsWith("contact://")) {
            path = path.replace("contact://", "");
            this.viewContact(context, path);
        }
        return true;
    }

    public void viewContact(Context context, String lookupKey) {
        try {
            // The lookup key becomes the last path segment of the Contacts content URI; a failure
            // to start the view is only printed.
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, lookupKey));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
