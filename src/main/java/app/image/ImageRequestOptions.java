package app.image;

import android.graphics.Bitmap;

import com.zenrivio.anydroid.bean.AudioBean;
import com.zenrivio.anydroid.model.file.FileOperation;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.anydroid.model.media.audio.AudioThumbnail;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.serverlib.model.RequestData;

import java.util.List;

import app.media.AudioProvider;
import loader.AppLoader;
import request.DeleteRequest;
import request.LoadRequest;
import rx.RxHelper;

/**
 * Audio loader: pages of the MediaStore audio list, delete of a track, album art as icon.
 */
public class ImageRequestOptions extends AppLoader<List<AudioBean>> {

    // Used only for deleting the file and its MediaStore row.
    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData requestData) {
            return null;
        }

        @Override
        public String setUniqueImportResponse(String path) {
            return null;
        }
    };

    @Override
    public void load(LoadRequest request, IConsumer<List<AudioBean>> result) {
        new RxHelper<LoadRequest, List<AudioBean>>().subscribeFunction(request,
                r -> new AudioProvider().queryFiltered(r.getOffset(), r.getLimit(), null), result);
    }

    @Override
    public void delete(DeleteRequest request) {
        fileOperation.deleteFileAndDbRecord(request.getId(), new AudioProvider(), request.getUrl());
    }

    /**
     * id is the audio file path (AudioBean's thumbnailUrl); returns its embedded cover.
     */
    @Override
    public Bitmap loadIcon(String id, int width, int height) {
        return new AudioThumbnail().getAudioThumbnail(id, width, height);
    }
}
