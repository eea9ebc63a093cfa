package com.zenrivio.anydroid.view.transfer;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.expore.ExploreCategory;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

/**
 * The category picker for uploading to a cloud drive (CloudActivity calls
 * SelectFilesManager.uploadCloudPrepare first): files only, so contacts are not offered.
 */
public class UploadSelectContentActivity extends TransferSelectContentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.send_upload_title);
    }

    @Override
    protected boolean offers(ExploreVM category) {
        return !ExploreCategory.contact.equals(category.getCategory());
    }
}
