/*
 * Shows an about screen. onCreate inflates the layout, then initView finds the views and sizes the
 * content area, initData fills the version label, and initListener wires the clicks; later steps
 * use views found in the first, so the order matters. The check button opens a cancelable loading
 * dialog and asks the CheckVersion singleton to run versionCheck. The callback registered in
 * initListener dismisses that dialog through DismissRunnable on the UI thread. The link text
 * passes the website URL from UrlProvider to WebOpener.
 */
package com.zenrivio.anydroid.view.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.view.checkversion.CheckVersion;

import app.session.UrlProvider;

import web.WebOpener;

public class AboutActivity extends BaseActivity {
    private ConstraintLayout contentLayout;
    private ImageButton backButton;
    private Button loadingButton;
    private TextView linkText;
    private TextView versionText;
    /**
     * Package-private so DismissRunnable can read it. It is null until the check button is first
     * pressed, and each press replaces it with a new dialog.
     */
    LoadingDailog loadingDialog;

    private void initData() {
        String versionName = getVersionName();
        String aboutTitle = getResources().getString(R.string.about);
        // Joins the about string and the version name with a space; when the version lookup fails,
        // the label ends with a trailing space.
        versionText.setText(aboutTitle + " " + versionName);
    }

    private void initListener() {
        backButton.setOnClickListener(this::onBackClicked);
        loadingButton.setOnClickListener(this::onCheckClicked);
        CheckVersion.getInstance(this, true)
                .setICheckVersion(this::dismissLoadingDialog);
        linkText.setOnClickListener(this::onLinkClicked);
    }

    private void initView() {
        backButton = findViewById(R.id.btn_menu_back);
        versionText = findViewById(R.id.app_versionName);
        loadingButton = findViewById(R.id.btn_loading);
        contentLayout = findViewById(R.id.layout_content);
        linkText = findViewById(R.id.link_text);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int statusBarHeight = 0;
        // Looks up the platform status bar height resource by name; an id of 0 means not found,
        // and the height then stays 0.
        int stichStatusHeightId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (stichStatusHeightId > 0) {
            statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(stichStatusHeightId);
        }
        // The minimum height is the screen height less the status bar, less 6.8% of that
        // remainder. For example, height 2000 and status bar 80 give 1920 - (int) 130.56 = 1790
        // pixels.
        contentLayout.setMinHeight(height - statusBarHeight - (int) ((height - statusBarHeight) * 0.068));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        initView();
        initData();
        initListener();
    }

    private void stopTask() {
        CheckVersion.getInstance(this, true).versionCheck();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onCheckClicked(View v) {
        loadingDialog = new LoadingDailog.Builder(this)
                .setMessage(getResources().getString(R.string.verifying))
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
        loadingDialog.show();
        stopTask();
    }


    private void dismissLoadingDialog() {
        // Posting to the UI thread lets the callback be invoked from any thread; the runnable
        // checks for a missing dialog itself.
        runOnUiThread(new DismissRunnable(this));
    }

    private void onLinkClicked(View view) {
        WebOpener.open(this, UrlProvider.getWebsiteUrl());
    }

    public String getVersionName() {
        try {
            PackageManager packageManager = MainApplication.getAppContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
