/*
 * Presents document-type categories to an ExploreView and passes category and item loads to
 * loaders. loadDefaultCategories sends a fixed list of six categories. loadCategory opens a
 * category once its loader reports a non-null result. loadItems fetches items through the
 * AppLoader given to setFileLoader; setFileLoader must be called first, or loadItems does nothing.
 * Results reach the view only while the view field is non-null.
 */
package app.explore;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import contract.ExploreView;
import request.LoadRequest;

import loader.AppLoader;
import model.ExploreLoader;

import java.util.ArrayList;
import java.util.List;

public class DocumentPresenter<T> extends ReferenceHolder<T> {

    /**
     * Each loadCategory call replaces this with a fresh instance, so only the latest call's loader
     * is held here.
     */
    private ExploreLoader loader;
    private AppLoader fileLoader;
    private ExploreView view;

    public DocumentPresenter(ExploreView view) {
        this.view = view;
    }

    private void startLoad(ExploreVM category) {
        loader.load(category, (loaded) -> onLoaded(category, loaded));
    }

    /**
     * The view is given the requested category, not the loaded value. The loaded value only
     * decides whether to open, so a null result opens nothing.
     */
    private void onLoaded(ExploreVM category, ExploreVM cat) {
        if (cat != null) {
            if (view != null) {
                view.openCategory(category);
            }
        }
    }

    private void onItemsLoaded(Object items) {
        if (view != null) {
            // Because of the raw cast, the loader must deliver a List; any other object throws
            // ClassCastException here.
            view.showItems((List) items);
        }
    }

    public void loadCategory(ExploreVM category) {
        loader = new ExploreLoader();
        startLoad(category);
    }

    public void loadItems(LoadRequest request) {
        if (fileLoader == null) {
            return;
        }
        fileLoader.load(request, (data) -> onItemsLoaded(data));

    }

    /**
     * The six entries reach the view in this order, word first and epub last. Their titles are
     * literal English text, not string resources.
     */
    public void loadDefaultCategories() {
        MainApplication.getAppContext();
        java.util.List<ExploreVM> items = new ArrayList<>();
        ExploreVM category1 = new ExploreVM();
        category1.setCategory("word");
        category1.setIconId(R.drawable.ic_word);
        category1.setTitle("Word");
        items.add(category1);

        ExploreVM category2 = new ExploreVM();
        category2.setCategory("excel");
        category2.setIconId(R.drawable.ic_excel);
        category2.setTitle("Excel");
        items.add(category2);

        ExploreVM category3 = new ExploreVM();
        category3.setCategory("ppt");
        category3.setIconId(R.drawable.ic_ppt);
        category3.setTitle("PPT");
        items.add(category3);

        ExploreVM category4 = new ExploreVM();
        category4.setIconId(R.drawable.ic_pdf);
        category4.setCategory("pdf");
        category4.setTitle("PDF");
        items.add(category4);

        ExploreVM category5= new ExploreVM();
        category5.setIconId(R.drawable.ic_txt);
        category5.setCategory("txt");
        category5.setTitle("Txt");
        items.add(category5);

        ExploreVM category6 = new ExploreVM();
        category6.setIconId(R.drawable.ic_epub);
        category6.setCategory("epub");
        category6.setTitle("EPUB");
        items.add(category6);


        if(view!=null){
            view.showCategories(items);
        }

    }


    public void setFileLoader(AppLoader fileLoader) {
        this.fileLoader = fileLoader;
    }
}
