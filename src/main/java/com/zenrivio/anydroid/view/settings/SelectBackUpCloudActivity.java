/*
 * Shows the cloud accounts passed in by the caller as JSON, lets the user pick one, and returns
 * that pick as JSON with result code 200. A footer row starts adding a new cloud drive. A
 * logged-in user is sent to CloudAddActivity under request 100, and anyone else gets a login
 * dialog. The returned cloud tag starts authorization through CloudAuth2Manager, and results with
 * request codes above 10000 are handled as authorization responses. The code is exchanged for a
 * CloudUserAuth, CloudClientManager fetches the user, the account is stored and announced over
 * EventBus, and the list is rebuilt. A CloudToken event joins the same path at the user fetch.
 */
package com.zenrivio.anydroid.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.SelectBackUpCloudAdapter;
import com.zenrivio.anydroid.backup.BackupManager;
import com.zenrivio.anydroid.backup.SelectCloudUser;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.UpdateUserMessage;
import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import com.zenrivio.anydroid.googlefirebase.cloud.AddDrive;
import com.zenrivio.anydroid.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import animation.PulseAnimator;
import com.zenrivio.anydroid.view.cloud.CloudAddActivity;
import com.zenrivio.anydroid.view.login.LoginDialog;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.protocol.response.cloud.CloudToken;

import net.openid.appauth.AuthorizationException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

/**
 * 选择备份的云盘
 */
public class SelectBackUpCloudActivity extends BaseActivity {

    private ListView cloudListView;
    private View addCloudView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_backup_cloud);
        findViewById(R.id.back).setOnClickListener(view -> finish());
        cloudListView = findViewById(R.id.cloud_list_view);
        // The first list comes from the "select_cloud_users" extra, which SettingsActivity fills
        // with its current list in display order.
        cloudListView.setAdapter(new SelectBackUpCloudAdapter(this, FastTransJson.fromToListJson(getIntent().getStringExtra("select_cloud_users"), SelectCloudUser.class)));
        addCloudView = View.inflate(this, R.layout.view_add_cloud_user, null);
        addCloudView.setOnClickListener(view -> {
            // The scene is put in the shared tracking map before the login check, so it is set
            // whichever branch runs.
            TrackCloudAdd.trackMap.put("scene", AddDrive.setting.toString());

            if (LoginManager.getInstance().isLoginState()) {
                // Request code 100 sends the chosen cloud tag back to cloudSelectResult.
                startActivityForResult(new Intent(this, CloudAddActivity.class), 100);
            } else {
                FirebaseClient.send("loginregister_interept", "scene", "backUp");

                new LoginDialog(this).show();
            }

        });
        cloudListView.addFooterView(addCloudView);
        cloudListView.setOnItemClickListener((parent, view, position, id) -> {
            //返回选中的云盘并关闭
            Intent intent = new Intent();
            // Each row's tag is serialized back to JSON. Result code 200 equals
            // SettingsActivity.SELECT_BACKUP_CLOUD, which that screen compares against resultCode.
            intent.putExtra("select_cloud_user", FastTransJson.toJson(view.getTag()));
            setResult(200, intent);
            finish();
        });
        // Registration lasts until onDestroy, so onEvent receives CloudToken events only while
        // this screen exists.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two checks are independent, but 100 is not above 10000, so at most one branch runs
        // for a given request.
        if (requestCode == 100) {
            cloudSelectResult(data);
        }
        if (requestCode > 10000) {
            if (data != null) {
                cloudAuth2Result(requestCode, data);
            }
        }

    }

    private void cloudSelectResult(Intent data) {
        // Leaving CloudAddActivity without a choice gives null data, and no authorization starts.
        if (data == null) {
            return;
        }
        String cloudTag = data.getStringExtra("cloudTag");
        CloudAuth2Manager.getInstance().auth(cloudTag, this);
    }

    private void cloudAuth2Result(int requestCode, Intent data) {
        // An error carried in the Intent is logged and ends the flow before the animation starts,
        // so there is nothing to hide.
        AuthorizationException error = AuthorizationException.fromIntent(data);
        if (error != null) {
            LogMessagerUtil.error(getClass(), "login error:" + error.getMessage());
            return;
        }
        // This animation is hidden on every later exit: a null auth here, a null user in
        // loginFinished, or success in loginFinished.
        new PulseAnimator().startAnimation(this);
        CloudAuth2Manager.getInstance().exchangeAuthorizationCode(this, requestCode, data, cloudUserAuth -> {
            if (cloudUserAuth == null) {
                TrackCloudAdd.trackError();
                new PulseAnimator().hideAfterDelay(this);
                return;
            }
            // On a successful exchange the tokens are turned into a CloudUser, and loginFinished
            // receives the result.
            CloudClientManager.getInstance().cloudUser(cloudUserAuth, this::loginFinished);
        });
    }

    private void loginFinished(CloudUser resultCloudUser) {
        if (resultCloudUser == null) {
            TrackCloudAdd.trackError();
            new PulseAnimator().hideAfterDelay(this);
            return;
        }
        // The account is stored first, then UpdateUserMessage makes SettingsActivity reload its
        // list. updateUI then rebuilds this list from BackupManager rather than from the intent
        // extra, so the new account appears.
        CloudAuth2Manager.getInstance().addOrUpdate(resultCloudUser);
        EventBusSendMsg.post(new UpdateUserMessage());
        new PulseAnimator().hideAfterDelay(this);
        updateUI();

    }

    private void updateUI() {
        cloudListView.setAdapter(new SelectBackUpCloudAdapter(this, BackupManager.getInstance().getSortAndSelectCloud(this)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A token that arrives over EventBus carries the access and refresh tokens. It runs on the
     * main thread because it shows the loading animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudToken cloudToken) {
        // Builds the same CloudUserAuth that the code exchange would yield and rejoins the flow at
        // the user fetch, ending in loginFinished.
        new PulseAnimator().startAnimation(this);
        CloudUserAuth cloudUserAuth = new CloudUserAuth();
        cloudUserAuth.setAccessToken(cloudToken.getAccess_token());
        cloudUserAuth.setRefershToken(cloudToken.getRefresh_token());
        cloudUserAuth.setCloudTag(cloudToken.getCloudTag());
        CloudClientManager.getInstance().cloudUser(cloudUserAuth, this::loginFinished);
    }
}
