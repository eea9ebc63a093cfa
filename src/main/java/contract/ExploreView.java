package contract;

import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import java.util.List;

/**
 * View side of MediaCategoryPresenter and DocumentPresenter.
 */
public interface ExploreView {
    /** The category tiles, in display order, before their counts are known. */
    void showCategories(List<ExploreVM> categories);

    /** The given tile now has its count and size filled in. */
    void openCategory(ExploreVM category);

    /** Items loaded for the current category. */
    void showItems(List items);
}
