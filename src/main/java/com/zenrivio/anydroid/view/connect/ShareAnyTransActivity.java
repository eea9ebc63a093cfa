/*
 * Shows a screen built from activity_share_anytrans. Tapping the text view copies its current text
 * to the clipboard and shows a short confirmation toast. The back button closes the screen.
 * onCreate must inflate the layout before the views are looked up, and must find the views before
 * listeners are attached to them.
 */
package com.zenrivio.anydroid.view.connect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.BaseActivity;

public class ShareAnyTransActivity extends BaseActivity {

    private TextView originalText;
    private ImageButton closeButton;

    private ImageView iconImage;

    private String className = ShareAnyTransActivity.class.getName();
    private void initView() {
        originalText = findViewById(R.id.original_text);
        closeButton = findViewById(R.id.ibn_back);
        iconImage = findViewById(R.id.iv_icon);

    }
    private void bindListeners() {
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        originalText.setOnClickListener(v -> onCopyClicked(v));
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onCopyClicked(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null, and the text copied is whatever the view shows at the moment of
        // the tap.
        ClipData clipData = ClipData.newPlainText(null, originalText.getText());
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(ShareAnyTransActivity.this, getString(R.string.copy_succeeded_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_anytrans);
        // initView must run before bindListeners, because bindListeners dereferences the views it
        // fills in.
        initView();
        bindListeners();
    }
}
