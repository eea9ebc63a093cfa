/*
 * ViewPager adapter whose page count comes from items, while the views shown cycle through
 * pageViews by position modulo its length. For example, with three views, position 4 shows view 1.
 * Subclasses must fill both, and pageViews must be non-empty.
 */
package com.zenrivio.anydroid.adpater.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public abstract class SimpleViewPagerAdapter<T> extends PagerAdapter {
	protected List<T> items;
	protected ViewGroup[] pageViews;

	public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
		((ViewPager) container).removeView(pageViews[position % pageViews.length]);
	}

	public int getCount() {
		return items.size();
	}

	@NonNull
	public Object instantiateItem(@NonNull View container, int position) {
		((ViewPager) container).addView(pageViews[position % pageViews.length], 0);
		// Returning the view itself is what lets isViewFromObject match pages by identity.
		return pageViews[position % pageViews.length];
	}

	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}
}
