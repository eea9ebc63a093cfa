package com.zenrivio.anydroid.view.play;

import com.bumptech.glide.request.transition.Transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.victor.loading.rotate.RotateLoading;

import app.util2.FileUtils;

import log.Logger;

import com.bumptech.glide.request.target.CustomTarget;

public class PhotoSinglePlayActivity extends BaseActivity {
    private static final String TAG = PhotoSinglePlayActivity.class.getName();
    private String imageUrl;
    private String thumbnailUrl;
    private PhotoView photoView;
    private ImageButton backButton;
    private View closeView;
    private ImageView errorImage;


    /**
     * Set when the thumbnail fails, so a later full-image failure knows nothing is on screen and
     * shows the error image.
     */
    private boolean loadFailed = false;

    private void init() {
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        Bundle bundle = getIntent().getExtras();
        imageUrl = bundle.getString("imageUrl");
        thumbnailUrl = bundle.getString("thumbnailUrl");
        setFullScreen();
        if (imageUrl.indexOf("http://") != 0 && imageUrl.indexOf("https://") != 0)
            loadLocalImage();
        else
            loadThumbnailThenFull();
    }

    private void initView() {
        backButton = findViewById(R.id.back_button);
        closeView = findViewById(R.id.close_view);
        photoView = findViewById(R.id.photo_view);
        errorImage = findViewById(R.id.error_image);
    }

    /**
     * Same immersive flags as the preview screen; init applies them before loading starts.
     */
    private void setFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener((View view) -> {
            onBackClick(view);
        });
        closeView.setOnClickListener((View view) -> {
            onCloseClick(view);
        });
    }

    private void onBackClick(View view) {
        finish();

    }


    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Chooses the loader by the "imageName" extra, not by imageUrl: a name containing .gif uses
     * Glide, and anything else uses the image loader with disk caching.
     */
    private void loadImageFromUrl() {
        if (getIntent().getExtras().getString("imageName") != null && getIntent().getExtras().getString("imageName").contains(".gif")) {
            findViewById(R.id.iv_sub_loading).setVisibility(View.VISIBLE);
            // A CustomTarget is used instead of loading straight into photoView so the GIF can be
            // set to loop and the loading views updated.
            Glide.with(this).load(imageUrl).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    ((RotateLoading) findViewById(R.id.rl_sub_progressBar)).stop();
                    findViewById(R.id.iv_sub_loading).setVisibility(View.GONE);
                    if (loadFailed || TextUtils.isEmpty(thumbnailUrl)) {
                        errorImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // When Glide decoded a GifDrawable, it is set to loop
                    // forever and started unless it runs already.
                    if (resource instanceof GifDrawable) {
                        GifDrawable gifDrawable = (GifDrawable) resource;
                        if (!gifDrawable.isRunning()) {
                            gifDrawable.setLoopCount(GifDrawable.LOOP_FOREVER);
                            gifDrawable.start();
                        }
                    }
                    photoView.setImageDrawable(resource);
                    findViewById(R.id.iv_sub_loading).setVisibility(View.GONE);
                }
            });
        } else {
            findViewById(R.id.iv_sub_loading).setVisibility(View.VISIBLE);
            // displayImage puts the result into photoView itself, so the callbacks below only
            // update the loading and error views.
            MainApplication.imageLoader.displayImage(imageUrl, photoView, new DisplayImageOptions.Builder().cacheOnDisk(true).build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ((RotateLoading) findViewById(R.id.rl_sub_progressBar)).stop();
                    findViewById(R.id.iv_sub_loading).setVisibility(View.GONE);
                    // The error image appears only when the thumbnail also failed or was absent, so a thumbnail
                    // already on screen stays visible if only the full image fails.
                    if (loadFailed || TextUtils.isEmpty(thumbnailUrl)) {
                        errorImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    findViewById(R.id.iv_sub_loading).setVisibility(View.GONE);
                    ((RotateLoading) findViewById(R.id.rl_sub_progressBar)).stop();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // A cancelled load hides the loading views but shows no error image.
                    findViewById(R.id.iv_sub_loading).setVisibility(View.GONE);
                    ((RotateLoading) findViewById(R.id.rl_sub_progressBar)).stop();
                }
            });
        }
    }

    private void loadLocalImage() {
        try {
            String photoUrl;
            if ("gif".equals(FileUtils.getFileExtension(imageUrl))) {
                photoUrl = "file://" + imageUrl;
                Glide.with(this).load(photoUrl).into(photoView);
            } else {
                photoUrl = "file://" + imageUrl;
                MainApplication.imageLoader.displayImage(photoUrl, photoView, new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.image_init)
                        .showImageOnFail(R.drawable.image_init)
                        .build());
            }

        } catch (Exception e) {
            // Errors are only logged; the screen stays open with whatever photoView already shows.
            Logger.e(TAG, "show single image ex:" + e.getMessage());
        }
    }

    /**
     * Loads the thumbnail into photoView first, then the full image over it; with no thumbnail the
     * full image loads directly.
     */
    private void loadThumbnailThenFull() {
        if (TextUtils.isEmpty(thumbnailUrl)) {
            loadImageFromUrl();
            return;
        }
        MainApplication.imageLoader.displayImage(thumbnailUrl, photoView, new DisplayImageOptions.Builder().cacheOnDisk(true).build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ((RotateLoading) findViewById(R.id.rl_sub_progressBar)).start();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // loadFailed must be set before loadImageFromUrl, whose failure callbacks read it
                // to decide on the error image.
                loadFailed = true;
                loadImageFromUrl();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ((RotateLoading) findViewById(R.id.rl_sub_progressBar)).stop();
                // The full image replaces the thumbnail in the same photoView once it loads.
                loadImageFromUrl();
            }

            // A cancelled thumbnail stops the spinner and does not start the full image.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ((RotateLoading) findViewById(R.id.rl_sub_progressBar)).stop();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo_play);
        // initView must come before init, because init loads into photoView; bindClickListeners
        // also runs before init, so back and close work while images load.
        initView();
        bindClickListeners();
        init();

    }
}
