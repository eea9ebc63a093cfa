// Stand-in for the Diooto library's ImageActivity: the full-screen image viewer. A ViewPager of
// zoomable pictures (PhotoView, loaded with Glide) starts at the given position, with the index
// indicator on top, the picture's name (and size) below, and a spinner while a picture loads.
package net.moyokoo.diooto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

public class ImageActivity extends AppCompatActivity {
    public static final String EXTRA_CONFIG = "diooto_config";

    // Set by Diooto.start(); these are objects, not Intent extras.
    static TextIndexIndicator indicator;
    static DefaultCircleProgress progress;
    static Diooto.OnLoadPhotoBeforeShowBigImageListener beforeListener;

    private DiootoConfig config;
    private TextView caption;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (DiootoConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null || config.urls == null || config.urls.length == 0) {
            finish();
            return;
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (config.immersive) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (indicator != null) {
            indicator.attach(root);
        }
        caption = new TextView(this);
        caption.setTextColor(Color.WHITE);
        caption.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        caption.setPadding(pad, pad, pad, pad);
        root.addView(caption, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }
        });
        int start = Math.max(0, Math.min(config.position, config.urls.length - 1));
        pager.setCurrentItem(start, false);
        showPageInfo(start);
    }

    private void showPageInfo(int position) {
        if (indicator != null) {
            indicator.onShow(position, config.urls.length);
        }
        String text = item(config.names, position);
        if (text != null && config.sizes != null && position < config.sizes.length && config.sizes[position] != null) {
            text += " (" + Formatter.formatShortFileSize(this, config.sizes[position]) + ")";
        }
        caption.setText(text);
    }

    private static <T> T item(T[] array, int position) {
        return array != null && position < array.length ? array[position] : null;
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return config.urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(container.getContext());
            PhotoView photoView = new PhotoView(container.getContext());
            page.addView(photoView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // A tap on the picture closes the viewer.
            photoView.setOnClickListener(v -> finish());
            View spinner = progress != null ? progress.attach(page) : null;
            container.addView(page);

            String thumb = item(config.thumbs, position);
            if (beforeListener != null) {
                beforeListener.loadView(photoView, thumb != null ? thumb : config.urls[position]);
            }
            // Cloud file ids cannot be loaded here; their thumbnails are shown instead.
            String source = config.cloudFiles ? thumb : config.urls[position];
            RequestBuilder<Drawable> request = Glide.with(ImageActivity.this).load(source);
            if (thumb != null && !config.cloudFiles) {
                request = request.thumbnail(Glide.with(ImageActivity.this).load(thumb));
            }
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (spinner != null) spinner.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (spinner != null) spinner.setVisibility(View.GONE);
                    return false;
                }
            }).into(photoView);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;
            Glide.with(ImageActivity.this).clear(((ViewGroup) page).getChildAt(0));
            container.removeView(page);
        }
    }
}
