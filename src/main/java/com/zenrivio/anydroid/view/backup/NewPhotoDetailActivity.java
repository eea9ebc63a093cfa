/*
 * Shows a read-only grid of the photos stored as JSON under the preference key "new_photo_list",
 * with their count in the title and a back button that closes the screen.
 */
package com.zenrivio.anydroid.view.backup;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.FindNewPhotoAdapter;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.util.SavePreference;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;

import java.util.ArrayList;
import java.util.List;

public class NewPhotoDetailActivity extends BaseActivity {
    private GridView photoGridView;
    private List<PhotoViewData> photoListViewData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_detail);
        initData();
        initView();
    }

    /**
     * This runs before initView so the list exists when the adapter is built. When parsing gives
     * null, an empty list is used and finish is called, and initView still runs with the empty
     * list.
     */
    private void initData() {
        photoListViewData = FastTransJson.fromToListJson(SavePreference.getStr(this, "new_photo_list"),
                PhotoViewData.class);
        if(photoListViewData == null){
            photoListViewData = new ArrayList<>();
            finish();
            return;
        }
        for (PhotoViewData photoViewData : photoListViewData) {
            // Selection flags read from storage are cleared so every photo is shown unselected.
            photoViewData.setSelected(false);
        }
        TextView findNewPhotoTitle = findViewById(R.id.find_new_photo_title);
        findNewPhotoTitle.setText(StringUtils.format(getString(R.string.find_new_photo), String.valueOf(photoListViewData.size())));
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        photoGridView = findViewById(R.id.photo_grid);
        FindNewPhotoAdapter findNewPhotoAdapter = new FindNewPhotoAdapter(this, photoListViewData, photoGridView);
        photoGridView.setAdapter(findNewPhotoAdapter);
    }
}
