/*
 * Full-screen pager that previews photos from a shared list and lets the user delete them.
 * onCreate reads the start position and a deletable flag from the Intent, takes the list from
 * SharePhotoListViewDataManager, narrows it with PreviewImageModel and builds page data for
 * ExPhotoPreviewAdapter. position follows the page shown and drives the counter and delete.
 * Deleted ids are collected and returned to the caller as JSON on back, close, or after the last
 * photo is deleted; onDestroy recycles bitmaps and clears the shared list.
 */
package com.zenrivio.anydroid.view.play;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.explore.PhotoListHelper;

import com.google.gson.Gson;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ExPhotoPreviewAdapter;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;
import com.zenrivio.anydroid.viewmodel.SharePhotoListViewDataManager;
import com.zenrivio.anydroid.viewmodel.manager.ImageViewData;
import com.zenrivio.anydroid.viewmodel.manager.PreviewImageModel;
import com.zenrivio.anydroid.widget.SetDialogView;

import java.util.ArrayList;
import java.util.List;

import app.util2.DateUtils;

import log.Logger;

public class PhotoPreviewActivity extends BaseActivity {
    private static final String TAG = PhotoPreviewActivity.class.getName();

    /**
     * Page data for the adapter, built from photoList; its bitmaps are recycled and the list is
     * cleared in onDestroy.
     */
    private List<ImageViewData> previewData;
    private List<PhotoViewData> photoList;
    private String currentId;
    /**
     * Value of the "candel" extra; only the exact string "no" hides the delete controls, and any
     * other value or null leaves them available.
     */
    private String deletable;
    /**
     * Index of the current page in the narrowed photoList, not in the shared list; onPageSelected
     * keeps it up to date.
     */
    private int position;

    private Intent intent;

    private View optionBar;
    private View bottomBar;
    private ImageButton backButton;
    private TextView counterText;
    private ImageView optionButton;
    private View closeButton;
    private PhotoListHelper photoManager;
    private ExPhotoPreviewAdapter previewAdapter;
    private final int deleteResultCode = 2;
    private final int noDeleteResultCode = 3;
    /**
     * Passed to PreviewImageModel.getPreviewList as the size limit when narrowing the shared list.
     */
    private final int maxPreviewSize = 199;
    /**
     * Ids removed during this visit; setDeleteResult sends them even when the list is empty, as
     * [].
     */
    private List<String> deletedIds;

    private ViewPager viewPager;

    /**
     * Records the current photo's id before removing it, so the id is reported even if a later
     * step throws. With more than one preview entry the page is removed in place; otherwise, or
     * when previewData is null, the result is set and the screen closes.
     */
    private void delete() {
        try {
            String id = photoList.get(position).getId();
            deletedIds.add(id);
            photoManager.removePhoto(photoList, position);
            if (previewData != null && previewData.size() != 1) {
                previewAdapter.removeItem(position);
                updateCounter();
            } else {
                setDeleteResult();
                finish();
                return;
            }
        } catch (Exception e) {
            Logger.d(TAG, "delete photo in preview ex:" + e.getMessage());
        }

        // Reached after an in-place removal or a caught exception; reapplies immersive mode and
        // shows the option button again.
        setFullScreen();
        optionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initData() {
        // A Bundle must be present under "bundle"; "position" defaults to 0 if it is absent.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        photoManager = new PhotoListHelper();
        position = bundle.getInt("position");
        deletable = bundle.getString("candel");

        photoList = SharePhotoListViewDataManager.getInstance().getList();
        // currentId is taken before the list is narrowed, because position indexes the full shared
        // list; if position is out of range, currentId stays null.
        if (photoList != null && photoList.size() > position) {
            currentId = photoList.get(position).getId();
        }
        PreviewImageModel modelManager = new PreviewImageModel();
        photoList = modelManager.getPreviewList(photoList, position, maxPreviewSize);
        // Finds the same photo by id in the narrowed list, since the old index no longer applies
        // to it.
        position = modelManager.getRealPosition(photoList, currentId);
        previewData = modelManager.prepare(photoList);
        deletedIds = new ArrayList<>();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        backButton = findViewById(R.id.back_button);
        counterText = findViewById(R.id.counter_text);
        optionButton = findViewById(R.id.option_button);
        closeButton = findViewById(R.id.close_view);
        optionBar = findViewById(R.id.option_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        previewAdapter = new ExPhotoPreviewAdapter(previewData, viewPager, this, this);
        viewPager.setAdapter(previewAdapter);
        // Must follow setAdapter, or the pager has no pages to select.
        viewPager.setCurrentItem(position);
        setFullScreen();
        optionButton.setOnClickListener(v -> {
            onOptionClick(v);
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps position on the page shown; both delete and updateCounter read it.
                position = i;
                updateCounter();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        if ("no".equals(deletable)) {
            optionButton.setVisibility(View.INVISIBLE);
            optionBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showControls() {
        setFullScreen();
        optionButton.setVisibility(View.VISIBLE);
    }

    private void showDeleteDialog() {
        // cancel only restores the controls; confirm deletes the photo on the current page with no
        // further checks.
        SetDialogView dialogView = new SetDialogView(this);
        dialogView.setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {
                showControls();
            }

            @Override
            public void confirm(View view) {
                delete();
            }
        }, getString(R.string.comfirm_delete), getString(R.string.cannot_recover_photo), getString(R.string.cancel), getString(R.string.delete));
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode; delete and cancel call it
     * again to reapply it.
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
        closeButton.setOnClickListener((View view) -> {
            onCloseClick(view);
        });
    }

    private void onOptionClick(View view) {
        showDeleteDialog();
    }

    private void onBackClick(View view) {
        setDeleteResult();
        finish();
    }

    private void onCloseClick(View view) {
        setDeleteResult();
        finish();
    }


    /**
     * Recycles each bitmap that is not yet recycled, then empties previewData; if an exception
     * occurs it is logged and the rest are skipped.
     */
    private void recycleBitmaps() {
        try {
            if (previewData != null) {
                for (int i = 0; i < previewData.size(); i++) {
                    Bitmap bitmap = previewData.get(i).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                previewData.clear();
            }
        } catch (Exception e) {
            Logger.d(TAG, "recyle resouce ex:" + e.getMessage());
        }
    }

    /**
     * Result code 2 is set on every path that calls this, whether or not anything was deleted; for
     * example, deleting ids a and b puts deletesJson ["a","b"] in the bundle under "bundle".
     */
    private void setDeleteResult() {
        intent = new Intent();
        Gson gson = new Gson();
        String deletedIdsJson = gson.toJson(deletedIds);
        Bundle bundle = new Bundle();
        bundle.putString("deletesJson", deletedIdsJson);
        intent.putExtra("bundle", bundle);
        setResult(2, intent);
    }

    private void updateCounter() {
        // The counter changes only if the timestamp formats to exactly two #-separated parts,
        // otherwise the old text stays; for example, position 0 of 5 photos shows 1/5.
        String dateTime = DateUtils.formatTimestamp(photoList.get(position).getDateAdded());
        if (!TextUtils.isEmpty(dateTime)) {
            String[] datetimeArr = dateTime.split("#");
            if (datetimeArr != null && datetimeArr.length == 2) {
                String counter = (position + 1) + "/" + photoList.size();
                counterText.setText(counter);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        initData();
        initView();
        bindClickListeners();
        updateCounter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled and the shared list is reset after super.onDestroy, so the list is
        // not kept past this screen.
        recycleBitmaps();
        SharePhotoListViewDataManager.getInstance().setList(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before the default key handling runs, so the caller receives the
            // deleted ids.
            setDeleteResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows or hides all overlay controls together; the final check keeps the option button and
     * bar hidden whenever deletable is "no".
     */
    public void setControlsVisible(Boolean visible) {
        if (visible) {
            if (!"no".equals(deletable)) {
               optionButton.setVisibility(View.VISIBLE);
               optionBar.setVisibility(View.VISIBLE);
            }
            bottomBar.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            counterText.setVisibility(View.VISIBLE);
        } else {
            optionButton.setVisibility(View.INVISIBLE);
            optionBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            counterText.setVisibility(View.INVISIBLE);
        }

        if ("no".equals(deletable)) {
           optionButton.setVisibility(View.INVISIBLE);
            optionBar.setVisibility(View.INVISIBLE);
        }
    }
}
