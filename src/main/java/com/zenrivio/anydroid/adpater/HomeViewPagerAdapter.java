/*
 * Hands a ViewPager a list of prebuilt page views, adding the stored view to the container on
 * instantiate and removing it on destroy, so the same View objects are reused rather than
 * recreated; each page fills the full pager width.
 */
package com.zenrivio.anydroid.adpater;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {
    private List<View> pages = new ArrayList<>();


    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A page view must have been removed by destroyItem before it is added again, since a View
        // can have only one parent.
        View view = pages.get(position);
        container.addView(view);
        return view;
    }
}
