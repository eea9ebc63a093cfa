/*
 * Runs the settings screen: a switch for the new-photo backup prompt, the backup cloud chooser,
 * cache size and clearing, logout, about, a feedback email, a forum link and app sharing. The
 * backup cloud list is loaded from BackupManager into selectCloudUsers, and its first entry is
 * shown as the current account. Tapping the backup row sends the list as JSON to
 * SelectBackUpCloudActivity. The returned pick is moved or inserted to the front, marked selected,
 * and saved under "last_time_select_cloud". UpdateUserMessage events replace the list from
 * BackupManager and refresh the row.
 */
package com.zenrivio.anydroid.view.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.backup.BackupManager;
import com.zenrivio.anydroid.backup.SelectCloudUser;
import com.zenrivio.anydroid.cloud.CloudDisplay;
import com.zenrivio.anydroid.cmodel.web.WebViewUtil;
import com.zenrivio.anydroid.eventbus.UpdateUserMessage;
import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import com.zenrivio.anydroid.util.CacheUtils;
import com.zenrivio.anydroid.util.FastTransJson;
import app.util2.FileSizeFormatter;
import com.zenrivio.anydroid.util.SavePreference;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.view.about.AboutActivity;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.anydroid.widget.SwitchButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity {
    private SwitchButton newPhotoBackupSwitch;
    private TextView newPhotoBackup;

    private View backupLayout;
    private TextView account;
    private ImageView accountIcon;
    /**
     * Order matters: index 0 is the account shown in the backup row and, after a pick, the only
     * one marked selected among those the loop visits.
     */
    private List<SelectCloudUser> selectCloudUsers;

    private TextView cacheSize;
    private TextView clearCache;

    /**
     * Serves as the request code and is also compared with resultCode, because
     * SelectBackUpCloudActivity finishes with result 200.
     */
    public static final int SELECT_BACKUP_CLOUD = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        initListener();
        // Registration comes after initView, so onEvent always has bound views and a list to
        // replace.
        EventBus.getDefault().register(this);

    }

    private void initListener() {
        findViewById(R.id.back).setOnClickListener(view -> finish());
        // Checked means the prompt should show, while the stored flag means "never show", so the
        // inverse is saved.
        newPhotoBackupSwitch.setCheckedListener(checked -> {
            FirebaseClient.send("backup_found_photos_show_popup_switch", "action", checked ? "1" : "0");
            BackupManager.getInstance().neverNoShowNewPhoto(this, !checked);
            BackupManager.getInstance().neverNoShowNewPhoto(this, !newPhotoBackupSwitch.isChecked());
        });
        newPhotoBackup.setOnClickListener(view -> {
            // The value sent here is the switch state read before the toggle on the next line. For
            // example, tapping the label while the switch is on sends "1" and then turns it off.
            FirebaseClient.send("backup_found_photos_show_popup_switch", "action", newPhotoBackupSwitch.isChecked() ? "1" : "0");

            newPhotoBackupSwitch.setChecked(!newPhotoBackupSwitch.isChecked());
            // Runs after the toggle, so it saves the inverse of the new state.
            BackupManager.getInstance().neverNoShowNewPhoto(this, !newPhotoBackupSwitch.isChecked());
        });
        backupLayout.setOnClickListener(view -> {
            Intent intent = new Intent(this, SelectBackUpCloudActivity.class);
            // The whole current list is sent, so the chooser shows accounts in the same order as
            // here.
            intent.putExtra("select_cloud_users", FastTransJson.toJson(selectCloudUsers));
            startActivityForResult(intent, SELECT_BACKUP_CLOUD);
        });
        clearCache.setOnClickListener(view -> {
            CacheUtils.clearCache(this);
            Snackbar.make(view, R.string.clear_cache_success, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.close, it -> {
                    })
                    .show();
            // Shows a formatted zero straight away instead of measuring the cache again.
            cacheSize.setText(FileSizeFormatter.formatFileSize(0L));
        });

        findViewById(R.id.exit_login).setOnClickListener(view -> {
            SetDialogView dialogView = new SetDialogView(this);
            dialogView.setCancelable(true);
            dialogView.setDialog(this, new SetDialogView.CallBack() {
                @Override
                public void confirm(View v) {
                    // Clears the login state, then closes settings. Cancel only dismisses the
                    // dialog.
                    LoginManager.getInstance().removeLoginState(SettingsActivity.this);
                    Toast.makeText(v.getContext(), R.string.exit_login_succeed, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void cancel(View v) {
                    dialogView.disMissDialog();
                }
            }, R.string.exit_login_title, R.string.exit_login_content, getString(R.string.cancel), getString(R.string.confirm));
        });

        findViewById(R.id.about).setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), AboutActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.feedback).setOnClickListener(view -> {
            try {
                // With no email app installed, startActivity throws, and the catch logs it instead
                // of crashing. The subject and body are sent empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                String uriStr = "mailto:" + (getString(R.string.support_zenrivio));
                intent.setData(Uri.parse(uriStr));
                String title = "";
                String subject = "";
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogMessagerUtil.error(getClass(), "没有安装邮件应用");
            }
        });

        findViewById(R.id.bbs).setOnClickListener(view -> {
            String uri = getString(R.string.more_forum_link);
            WebViewUtil.open(view.getContext(), uri);
        });

        findViewById(R.id.recommend_anytrans).setOnClickListener(view -> {
            FirebaseClient.send("global_share_app", "scene", "setting");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.more_tv_sharelink));
            // Lets the user choose the target app from a chooser with a null title.
            startActivity(Intent.createChooser(intent, null));
        });
    }

    private void initView() {
        newPhotoBackupSwitch = findViewById(R.id.new_photo_backup_switch);
        newPhotoBackup = findViewById(R.id.new_photo_backup);
        // The switch shows the inverse of the stored "never show" flag, matching what the
        // listeners save.
        newPhotoBackupSwitch.setChecked(!BackupManager.getInstance().getNeverNoShowNewPhoto(this));
        backupLayout = findViewById(R.id.backup_layout);
        account = findViewById(R.id.account);
        accountIcon = findViewById(R.id.account_icon);
        // Built once here, then replaced by onEvent or reordered in place by onActivityResult.
        selectCloudUsers = BackupManager.getInstance().getSortAndSelectCloud(this);
        changeCloudUI();

        cacheSize = findViewById(R.id.cache_size);
        cacheSize.setText(FileSizeFormatter.formatFileSize(CacheUtils.getCacheSize(this)));
        clearCache = findViewById(R.id.clear_cache);

        // Visibility is set only at creation, so the logout row reflects the login state when the
        // screen opened.
        findViewById(R.id.exit_login).setVisibility(LoginManager.getInstance().isLoginState() ? View.VISIBLE : View.GONE);
    }

    private void changeCloudUI() {
        // An empty list shows the add-cloud icon and text in place of an account.
        if (selectCloudUsers.size() > 0) {
            account.setText(selectCloudUsers.get(0).getCloudUserInfo().getUserAccount());
            String cloudTag = selectCloudUsers.get(0).getCloudUserInfo().getCloudTag();
            accountIcon.setImageResource(CloudDisplay.getCloudIcon(cloudTag));
        } else {
            accountIcon.setImageResource(R.mipmap.cloud_add);
            account.setText(R.string.cloud_add_cloud);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SELECT_BACKUP_CLOUD == resultCode) {
            if (data == null) return;
            SelectCloudUser selectCloudUser = FastTransJson.fromToJson(data.getStringExtra("select_cloud_user"), SelectCloudUser.class);
            // A missing extra, a failed parse or a missing user info ends the result with no
            // change.
            if (selectCloudUser == null || selectCloudUser.getCloudUserInfo() == null) return;
            boolean isAdd = true;
            // A match needs both the account name and the cloud tag to be equal. Entries before
            // the match are deselected, and the loop stops at the match. For example, picking B
            // from [A, B, C] deselects A, moves B to get [B, A, C] and selects B, while C is not
            // visited. Moving the item inside the loop is followed at once by break.
            for (SelectCloudUser s : selectCloudUsers) {
                if (s.getCloudUserInfo().getUserAccount().equals(selectCloudUser.getCloudUserInfo().getUserAccount()) && s.getCloudUserInfo().getCloudTag().equals(selectCloudUser.getCloudUserInfo().getCloudTag())) {
                    //已有的帐号移到首位并设为选中
                    selectCloudUsers.add(0, selectCloudUsers.remove(selectCloudUsers.indexOf(s)));
                    s.setSelect(true);
                    SavePreference.save(this, "last_time_select_cloud", FastTransJson.toJson(s));
                    isAdd = false;
                    break;
                } else {//取消其他的选中状态
                    s.setSelect(false);
                }
            }
            if (isAdd) {//新增的云盘
                // No match was found, so the loop has deselected every existing entry before the
                // new pick is inserted first.
                selectCloudUser.setSelect(true);
                SavePreference.save(this, "last_time_select_cloud", FastTransJson.toJson(selectCloudUser));
                selectCloudUsers.add(0, selectCloudUser);
            }
            changeCloudUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUserMessage updateUserMessage) {
        // The list is replaced wholesale, for example after SelectBackUpCloudActivity stores a
        // newly added account.
        selectCloudUsers = BackupManager.getInstance().getSortAndSelectCloud(this);
        changeCloudUI();
    }
}
