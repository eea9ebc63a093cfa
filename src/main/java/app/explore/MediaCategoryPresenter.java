/*
 * Presents media categories to an ExploreView and opens a chosen category once an ExploreLoader
 * reports a non-null result. The default list holds eight entries whose titles are read from
 * string resources through the application context, so they follow the device locale. View calls
 * are skipped while the view field is null.
 */
package app.explore;

import android.content.Context;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import contract.ExploreView;

import model.ExploreLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaCategoryPresenter<T> extends ReferenceHolder<T> {
    private static final String TAG= FileOperationPresenter.class.getName();
    /**
     * Each loadCategory call replaces this with a new ExploreLoader.
     */
    private ExploreLoader loader;
    private ExploreView view;

    public MediaCategoryPresenter(ExploreView view) {
        this.view = view;
    }

    private void startLoad(ExploreVM category) {
        loader.load(category, (loaded) -> onLoaded(category, loaded));
    }

    /**
     * The loaded value only decides whether to open; the view receives the category that was
     * originally requested.
     */
    private void onLoaded(ExploreVM category, ExploreVM cat) {
        if (cat != null) {
            if (view != null) {
                view.openCategory(category);
            }
        }
    }

    public void loadCategory(ExploreVM category) {
        loader = new ExploreLoader();
        startLoad(category);
    }

    public void loadDefaultCategories() {
        // Every title is resolved through this context, so it must be non-null before this method
        // runs, or getString throws.
        Context c = MainApplication.getAppContext();
        java.util.List<ExploreVM> items = new ArrayList<>();

        ExploreVM category1 = new ExploreVM();
        category1.setCategory("image");
        category1.setIconId(R.drawable.ic_images);
        category1.setTitle(c.getString(R.string.image));
        items.add(category1);

        ExploreVM category2 = new ExploreVM();
        category2.setCategory("audio");
        category2.setIconId(R.drawable.ic_audios);
        category2.setTitle(c.getString(R.string.audio));
        items.add(category2);

        ExploreVM category3 = new ExploreVM();
        category3.setCategory("video");
        category3.setIconId(R.drawable.ic_videos);
        category3.setTitle(c.getString(R.string.video));
        items.add(category3);

        ExploreVM category4 = new ExploreVM();
        category4.setIconId(R.drawable.ic_contact);
        category4.setCategory("contact");
        category4.setTitle(c.getString(R.string.contact));
        items.add(category4);

        ExploreVM category5= new ExploreVM();
        category5.setIconId(R.drawable.ic_files);
        category5.setCategory("documents");
        category5.setTitle(c.getString(R.string.document));
        items.add(category5);

        ExploreVM category6 = new ExploreVM();
        category6.setIconId(R.drawable.ic_apks);
        category6.setCategory("apk");
        category6.setTitle(c.getString(R.string.apk));
        items.add(category6);

        ExploreVM category7 = new ExploreVM();
        category7.setIconId(R.drawable.ic_zips);
        category7.setCategory("zip");
        category7.setTitle(c.getString(R.string.archive));
        items.add(category7);

        ExploreVM category8 = new ExploreVM();
        category8.setIconId(R.drawable.ic_file);
        // Added last, so the view receives it as the eighth entry, after image, audio, video,
        // contact, documents, apk and zip.
        category8.setCategory("files");
        category8.setTitle(c.getString(R.string.files));
        items.add(category8);
        if(view!=null){
            view.showCategories(items);
        }

    }


}
