package model;

import com.zenrivio.anydroid.model.file.FileSearchModel;
import com.zenrivio.anydroid.model.file.SearchKind;
import com.zenrivio.anydroid.viewmodel.expore.ExploreCategory;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.request.file.FileSearchData;

import app.contact.ContactLoader;
import app.media.AudioProvider;
import app.photolist.LocalPhotoLoader;
import app.video.VideoListLoader;
import apps.AppDataLoader;
import loader.AppStorageInfo;
import log.Logger;
import rx.RxHelper;

/**
 * Fills an explore category's count and size (bytes) off the main thread and hands the same
 * ExploreVM back on the main thread. "files" is handed back unchanged.
 */
public class ExploreLoader {
    private static final String TAG = ExploreLoader.class.getName();

    public void load(ExploreVM category, IConsumer<ExploreVM> result) {
        new RxHelper<ExploreVM, ExploreVM>().subscribeFunction(category, vm -> count(vm), result);
    }

    private ExploreVM count(ExploreVM category) {
        AppStorageInfo info = null;
        switch (category.getCategory()) {
            case ExploreCategory.image:
                info = new LocalPhotoLoader().getStorageInfo();
                break;
            case ExploreCategory.audio:
                info = countAudio();
                break;
            case ExploreCategory.video:
                info = new VideoListLoader().getStorageInfo();
                break;
            case ExploreCategory.contact:
                info = new ContactLoader().getStorageInfo();
                break;
            case ExploreCategory.apk:
                info = new AppDataLoader().getStorageInfo();
                break;
            case ExploreCategory.files:
                break;
            case ExploreCategory.documents:
                info = countFiles(SearchKind.document);
                break;
            default:
                // zip, word, excel, ppt, pdf, txt and epub are search kinds of the same name.
                info = countFiles(category.getCategory());
                break;
        }
        if (info != null) {
            category.setCount(info.getCount());
            category.setSize(info.getSize());
        }
        return category;
    }

    private AppStorageInfo countAudio() {
        AppStorageInfo info = new AppStorageInfo();
        try {
            long[] counts = new AudioProvider().getCount();
            info.setCount(counts[0]);
            info.setSize(counts[1]);
        } catch (Exception ex) {
            Logger.e(TAG, "get audio count ex:" + ex.getMessage());
        }
        return info;
    }

    /**
     * One page as large as the index, so the whole index is counted at once.
     */
    private AppStorageInfo countFiles(String kind) {
        FileSearchData query = new FileSearchData();
        query.setType(kind);
        query.setStart("0");
        query.setCount(String.valueOf(Integer.MAX_VALUE));
        return new FileSearchModel().countSync(query);
    }
}
