/*
 * Lists the cloud drive accounts held by CloudAuth2Manager and handles adding, viewing, opening
 * and removing them. Adding goes through a login check, then CloudAddActivity to pick a cloud,
 * CloudAuth2Manager.auth, an authorization-code exchange on any result with a request code above
 * 10000, and finally a CloudClientManager user lookup whose result is stored and shown. A
 * CloudToken event joins the same path at the user lookup, and an UpdateUserMessage event only
 * refreshes the list. updateUI re-reads the manager's users into the adapter and switches between
 * the empty-state group and the add button. The fragment registers with EventBus in initData and
 * unregisters in onDestroy.
 */
package com.zenrivio.anydroid.view.cloud;

import android.content.Intent;
import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.SelectCloudAdapter;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.eventbus.SwitchEventMessage;
import com.zenrivio.anydroid.eventbus.UpdateUserMessage;
import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import com.zenrivio.anydroid.googlefirebase.cloud.AddDrive;
import com.zenrivio.anydroid.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.view.fragment.BaseFragment;
import com.zenrivio.anydroid.view.login.LoginDialog;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.anydroid.widget.CloudDetailsDialog;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.protocol.response.cloud.CloudToken;

import java.util.ArrayList;
import java.util.List;

import animation.PulseAnimator;
import net.openid.appauth.AuthorizationException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.util.TextUtil;

public class CloudFragment extends BaseFragment {
    private static final String TAG = CloudFragment.class.getName();
    private View addCloudBtn;
    private View addUser;
    private SelectCloudAdapter selectCloudAdapter;
    private RecyclerView cloudList;
    /**
     * Starts as a copy made in initDrive; updateUI later replaces it with the manager's own list.
     */
    private List<CloudUser> cloudUserList;
    /**
     * Created on the first details request and reused for later ones.
     */
    private CloudDetailsDialog cloudDetailsDialog;
    /**
     * Started when an authorization result or token arrives; each end of the flow hides it,
     * whether the exchange fails, the user lookup fails, or updateUI runs.
     */
    private PulseAnimator loadingDataAnim;
    private Group nodataGroup;
    private LinearLayoutManager driveLayoutManager;


    private void initDrive() {
        cloudUserList = new ArrayList<>();
        cloudUserList.addAll(CloudAuth2Manager.getInstance().getUsers());
        driveLayoutManager= new LinearLayoutManager(getContext());
        cloudList.setLayoutManager(driveLayoutManager);
        selectCloudAdapter= new SelectCloudAdapter(getContext(), cloudUserList);
        selectCloudAdapter.setArrowIcon(R.mipmap.cloud_more);
        cloudList.setAdapter(selectCloudAdapter);
        ((SimpleItemAnimator)cloudList.getItemAnimator()).setSupportsChangeAnimations(false);
        // An empty list shows the no-data group and hides the add button, and a list of one or
        // more users does the reverse.
        checkNoData(cloudUserList);
    }

    @Override
    protected void bindViews(View rootView) {
        cloudList = rootView.findViewById(R.id.cloud_list);
        addCloudBtn = rootView.findViewById(R.id.add_cloud);
        nodataGroup = rootView.findViewById(R.id.group_no_data);
        addUser = rootView.findViewById(R.id.add_user);
        loadingDataAnim=new PulseAnimator();
    }

    @Override
    protected void initData(View rootView) {
        initDrive();
        // The listeners need the adapter built by initDrive, so they are set here and not in
        // setupListeners, which the base runs before initData.
        setListener();
        // Registration comes after the adapter exists, because the event handlers reach updateUI,
        // which uses the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setupListeners(View rootView) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_fragment;
    }

    @Override
    public void onClick(View v) {

    }

    private void setListener() {
        addCloudBtn.setOnClickListener(v -> {
            addCloud();
        });
        // Both views lead to addCloud, so adding works from the empty state too, where checkNoData
        // hides addCloudBtn.
        addUser.setOnClickListener(v->{
            addCloud();
        });

        selectCloudAdapter.setCallBack(new SelectCloudAdapter.CallBack() {
            @Override
            public void cloudDetails(int position) {
                // The position indexes the manager's list, which updateUI keeps as the adapter's
                // data.
                List<CloudUser> users=CloudAuth2Manager.getInstance().getUsers();
                FirebaseClient.send("clouddriver_show_detail");
                if (cloudDetailsDialog==null){
                    cloudDetailsDialog=new CloudDetailsDialog(getContext());
                }
                cloudDetailsDialog.setUser(users.get(position));
                cloudDetailsDialog.show();
            }

            @Override
            public void cloudDelete(int position) {
                new SetDialogView(getContext(), new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View v) {
                        try {
                            List<CloudUser> users=CloudAuth2Manager.getInstance().getUsers();
                            // Skips removal when the position is past the end, for example
                            // position 2 with only 2 users left; updateUI still runs so the list
                            // matches the manager.
                            if(position<users.size()){
                                // The event is sent before removal because it reads the cloud tag
                                // from the entry that is about to go.
                                FirebaseClient.send("clouddriver_remove_driver","cloud_type",users.get(position).getCloudUserInfo().getCloudTag());
                                CloudAuth2Manager.getInstance().remove(users.get(position));
                            }
                            updateUI();
                        } catch (Exception e) {
                            // A failure here is only logged, and the list is not refreshed.
                            LogMessagerUtil.logERROR(TAG, "remove cloud ex:" + e.getMessage());
                        }
                    }

                    @Override
                    public void cancel(View v) {


                    }
                }, getString(R.string.photodelete_dialog_tv_notice),getString(R.string.delete_cloud_dialog_title) , getString(R.string.cancel), getString(R.string.delete));

            }

            @Override
            public void itemClick(int position) {
                // A negative position is ignored.
                if(position<0){return;}
                CloudUser user=selectCloudAdapter.getItem(position);
                Intent intent=new Intent(getContext(), CloudActivity.class);
                // The user is passed to CloudActivity as JSON text under "cloudUser".
                intent.putExtra("cloudUser", FastTransJson.toJson(user));
                startActivity(intent);
            }
        });
    }

    private void addCloud() {
        // Records the entry point in the shared tracking map, to which CloudAddActivity later adds
        // "cloud_type".
        TrackCloudAdd.trackMap.put("scene", AddDrive.tab.toString());//链接来源
        // When the user is not logged in, only the login dialog opens and no cloud is picked.
        if (LoginManager.getInstance().isLoginState()) {
            Intent intent = new Intent();
            intent.setClass(getContext(), CloudAddActivity.class);
            startActivityForResult(intent, CloudAddActivity.rc_selectcloud);
        } else {
            FirebaseClient.send("loginregister_interept","scene","addDrive");
            new LoginDialog(getContext()).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; data is null when the picker closes without a result,
        // which cloudSelectResult returns on.
        if (requestCode == CloudAddActivity.rc_selectcloud) {
            cloudSelectResult(data);
        }
        // Request codes above 10000 count as authorization results; the two checks are
        // independent, and rc_selectcloud (100) never meets this one.
        if (requestCode > 10000 && data != null) {
            cloudAuth2Result(requestCode, data);
        }
    }

    private void cloudSelectResult(Intent data) {
        if (data == null) {
            return;
        }

        String cloudTag = data.getStringExtra("cloudTag");
        //云授权
        CloudAuth2Manager.getInstance().auth(cloudTag, this);
    }


    private void cloudAuth2Result(int requestCode, Intent data) {
        // An error in the intent ends the flow before the animation starts, so there is nothing to
        // hide.
        AuthorizationException authorizationException = AuthorizationException.fromIntent(data);
        if (authorizationException != null) {
            LogMessagerUtil.logERROR(TAG, "login error:" + authorizationException.getMessage());
            return;
        }
        loadingDataAnim.startAnimationOnView(getActivity(),R.id.cloud_fragment_anim_line_view);
        // A null auth is treated as failure: the error is tracked and the animation hidden.
        CloudAuth2Manager.getInstance().exchangeAuthorizationCode(getContext(), requestCode, data, auth -> {
            if (auth == null) {
                TrackCloudAdd.trackError();
                loadingDataAnim.hideAfterDelayOnView(getActivity(),R.id.cloud_fragment_anim_line_view);
                return;
            }
            CloudClientManager.getInstance().cloudUser(auth, user -> loginFinished(user));
        });
    }

    private void loginFinished(CloudUser user) {
        if (user == null) {
            TrackCloudAdd.trackError();
            loadingDataAnim.hideAfterDelayOnView(getActivity(),R.id.cloud_fragment_anim_line_view);
            return;
        }
        // Stores the new or refreshed account before updateUI re-reads the list, so it appears at
        // once.
        CloudAuth2Manager.getInstance().addOrUpdate(user);
        updateUI();
    }


    private void updateUI() {
        List<CloudUser> users=CloudAuth2Manager.getInstance().getUsers();
        cloudUserList=users;
        // The adapter is updated only when the manager returns a list.
        if (cloudUserList!=null){
            selectCloudAdapter.update(cloudUserList);
        }
        checkNoData(users);
        loadingDataAnim.hideAfterDelayOnView(getActivity(),R.id.cloud_fragment_anim_line_view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchEventMessage message) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUserMessage message) {
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudToken cloudToken) {
        // Builds the auth straight from a token delivered over EventBus, so this path skips the
        // authorization-code exchange.
        CloudUserAuth auth = new CloudUserAuth();
        auth.setAccessToken(cloudToken.getAccess_token());
        // A missing or empty refresh token is stored as an empty string.
        if (!TextUtil.isEmpty(cloudToken.getRefresh_token())) {
            auth.setRefershToken(cloudToken.getRefresh_token());
        } else {
            auth.setRefershToken("");
        }
        auth.setCloudTag(cloudToken.getCloudTag());
        loadingDataAnim.startAnimationOnView(getActivity(),R.id.cloud_fragment_anim_line_view);
        CloudClientManager.getInstance().cloudUser(auth, user -> loginFinished(user));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void checkNoData(List<CloudUser> cloudUsers) {
        if (cloudUsers.size() == 0) {
            nodataGroup.setVisibility(View.VISIBLE);
            addCloudBtn.setVisibility(View.GONE);
        } else {
            nodataGroup.setVisibility(View.GONE);
            addCloudBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
