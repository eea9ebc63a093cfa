/*
 * Shows a list of local image files as swipeable, zoomable pages in a ViewPager. instantiateItem
 * builds a PhotoView for each path: GIFs load with Glide, and other files load with the
 * application's shared image loader, which shows a placeholder when the URI is empty or loading
 * fails. Pages are added to and removed from the stored viewPager, and destroyItem recycles the
 * bitmap held in the page's ImageViewData. Because getItemPosition reports every page as gone,
 * removeItem followed by notifyDataSetChanged rebuilds all pages at their new indexes. A tap on
 * any page flips the activity's control visibility.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.play.PhotoPreviewActivity;
import com.zenrivio.anydroid.viewmodel.manager.ImageViewData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.List;

import app.util2.FileUtils;

public class ExPhotoPreviewAdapter extends PagerAdapter {

    private List<ImageViewData> items;
    private ViewPager viewPager;
    private android.content.Context context;
    private Boolean controlsHidden = false;
    private PhotoPreviewActivity activity;

    /**
     * Returns null for an empty path or for a file that does not exist; instantiateItem's catch
     * block then returns null for that page.
     */
    private ImageView createPhotoView(int position) {
            String imagePath = items.get(position).getUrl();

            if (TextUtils.isEmpty(imagePath)) return  null;
            File f = new File(imagePath);
            if(!f.exists()) return null;

            PhotoView mImageView = new PhotoView(context);
            displayPhoto(position, mImageView, imagePath, f);
            return mImageView;
    }

    private void toggleControls(View view) {
        // Passes the flag before flipping it, so the first tap calls setControlsVisible(false),
        // the second setControlsVisible(true), and so on.
        activity.setControlsVisible(controlsHidden);
        controlsHidden = !controlsHidden;
    }

    private void displayPhoto(int position, PhotoView mImageView, String imagePath, File f) {
        String ex = FileUtils.getFileExtension(imagePath);
        if ("gif".equals(ex)){
            imagePath = "file://" + imagePath;
            Glide.with(activity)
                    .load(imagePath)
                    .into(mImageView);
        }else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.photo_placeholder) //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.photo_placeholder).build();
            MainApplication.imageLoader.displayImage("file://" + imagePath, mImageView, options);
        }
    }

    private void recycleBitmap(ImageView view, int position) {
        Bitmap bitmap = items.get(position).getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            // The view is cleared before recycle so it never draws the recycled bitmap; the item's
            // references are dropped even when it held no bitmap.
            view.setImageResource(0);
            bitmap.recycle();
        }
        items.get(position).setImageView(null);
        items.get(position).setBitmap(null);
    }

    public ExPhotoPreviewAdapter(List<ImageViewData> list,
                                 ViewPager viewPager,
                                 PhotoPreviewActivity activity,
                                 android.content.Context context) {
        this.items = list;
        this.viewPager = viewPager;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        // Any exception here, such as obj not being a PhotoView, is printed and swallowed so
        // paging continues.
        try {
            PhotoView view = (PhotoView) obj;
            viewPager.removeView(view);
            recycleBitmap(view, position);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    public void removeItem(int pos) {
        // Out-of-range positions and a null list are ignored; the removal changes the list that
        // was passed to the constructor.
        if (items == null || items.size() <= pos || pos < 0) return;
        items.remove(pos);
        this.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        try {
            // The modulo keeps the index in range: with 3 items, position 4 loads item 1. An empty
            // list throws ArithmeticException, which the catch turns into a null page.
            ImageView photoView = createPhotoView(position % items.size());
            viewPager.addView(photoView);
            photoView.setOnClickListener(view -> toggleControls(view));

            return photoView;

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

}
