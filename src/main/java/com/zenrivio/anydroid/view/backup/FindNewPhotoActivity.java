/*
 * Shows the photos found since the last backup and lets the user back them up to chosen cloud
 * drives, ignore them, or open a guide for backing up to a computer. onCreate builds the views and
 * listeners, then asks MediaPresenter with a CPhotoModel for photos using the "last_time_backup"
 * extra, and list() fills the grid. The drive list comes from BackupManager and ends with an
 * add-drive footer. Adding a drive goes through login, CloudAddActivity (request 100),
 * CloudAuth2Manager authorization and code exchange (request codes above 10000), then
 * loginFinished, which saves the user and rebuilds the drive list. A CloudToken posted on the
 * event bus also reaches loginFinished, so the activity stays registered until onDestroy.
 */
package com.zenrivio.anydroid.view.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.FindNewPhotoAdapter;
import com.zenrivio.anydroid.adpater.NewPhotoCloudSelectAdapter;
import com.zenrivio.anydroid.backup.BackupManager;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.cmodel.common.ICMediaModel;
import com.zenrivio.anydroid.cmodel.photo.CPhotoModel;
import com.zenrivio.anydroid.cmodel.web.WebViewUtil;
import app.session.ConnectionState;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.UpdateUserMessage;
import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import com.zenrivio.anydroid.googlefirebase.cloud.AddDrive;
import com.zenrivio.anydroid.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anydroid.presenter.MediaPresenter;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import animation.PulseAnimator;
import com.zenrivio.anydroid.view.cloud.CloudAddActivity;
import com.zenrivio.anydroid.view.login.LoginDialog;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.anydroid.view.viewinterface.IMediaView;
import com.zenrivio.anydroid.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.response.cloud.CloudToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.openid.appauth.AuthorizationException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

/**
 * 查找新图片
 */
public class FindNewPhotoActivity extends BaseActivity implements IMediaView<Collection<BucketResponseData>, ResponseListData> {
    private GridView photoGridView;
    private View addCloud;
    /**
     * list() fills this list, and the same list object is given to the grid adapter and to
     * uploadPhotos.
     */
    private List<PhotoViewData> photoListViewData = new ArrayList<>();
    private ICMediaModel mediaModel;
    protected MediaPresenter presenter;

    /**
     * initData replaces this each time it runs, and its getSelect() gives the drives the backup
     * button uploads to.
     */
    private NewPhotoCloudSelectAdapter cloudSelectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_new_photo);
        // initView must run before initListener, because it creates the addCloud footer that
        // initListener gives a click handler.
        initView();
        initListener();
        // The presenter and model must exist before loadData, which sets the model on the
        // presenter and starts the query.
        presenter = new MediaPresenter(this);
        presenter.attachView(this);
        mediaModel = new CPhotoModel();
        initData();
        loadData();
        // Stays registered for CloudToken events until onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        // updateUI calls this again after a drive is added, so it builds a new adapter from
        // BackupManager's current drive list and resets the button states.
        cloudSelectAdapter = new NewPhotoCloudSelectAdapter(this, BackupManager.getInstance().getSortAndSelectCloud(this));
        // The backup button is enabled only when at least one drive is listed, so an empty list
        // disables it.
        findViewById(R.id.backup_to_cloud).setEnabled(cloudSelectAdapter.getData().size() > 0);
        // The switch is shown selected when the never-show flag is false.
        findViewById(R.id.enable_find_new_photo).setSelected(!BackupManager.getInstance().getNeverNoShowNewPhoto(this));
        ListView cloudListView = findViewById(R.id.drive_list_view);
        cloudListView.setAdapter(cloudSelectAdapter);
    }

    private void initListener() {
        findViewById(R.id.ignore).setOnClickListener(view -> {
            FirebaseClient.send("backup_found_photos_ignore");
            BackupManager.getInstance().ignorePhoto(FindNewPhotoActivity.this);
            finish();
        });
        findViewById(R.id.enable_find_new_photo).setOnClickListener(view -> {
            // The switch is flipped first, and the opposite of its new state is stored as the
            // never-show flag, so turning it off stores true.
            view.setSelected(!view.isSelected());
            FirebaseClient.send("backup_found_photos_show_popup_switch", "action", view.isSelected() ? "1" : "0");
            BackupManager.getInstance().neverNoShowNewPhoto(FindNewPhotoActivity.this, !view.isSelected());
        });
        findViewById(R.id.backup_to_cloud).setOnClickListener(view -> {
            FirebaseClient.send("backup_found_photos_backup");
            // Null is passed as the last argument, and the screen closes right after the upload
            // call returns.
            BackupManager.getInstance().uploadPhotos(this, cloudSelectAdapter.getSelect(), photoListViewData, null);
            finish();
        });
        findViewById(R.id.backup_to_pc).setOnClickListener(view -> {
            WebViewUtil.openGuideView(FindNewPhotoActivity.this, getString(R.string.connect_pc_via_wifi), getString(R.string.explore_connect_computer));
        });
        addCloud.setOnClickListener(view -> {
            // The scene is recorded before the login check, so it is set on both branches.
            TrackCloudAdd.trackMap.put("scene", AddDrive.backup.toString());
            if (LoginManager.getInstance().isLoginState()) {
                Intent intent = new Intent();
                intent.setClass(FindNewPhotoActivity.this, CloudAddActivity.class);
                // Request code 100 sends the picked drive back through onActivityResult to
                // cloudSelectResult.
                startActivityForResult(intent, 100);
            } else {
                FirebaseClient.send("loginregister_interept", "scene", "backUp");
                // When not logged in, only the login dialog opens and the add flow stops here.
                new LoginDialog(FindNewPhotoActivity.this).show();
            }
        });
    }

    private void initView() {
        photoGridView = findViewById(R.id.photo_grid);
        // The footer is inflated with no parent, so list layout params are set by hand (full
        // width, wrapped height) before it is added to the drive list.
        addCloud = View.inflate(this, R.layout.view_find_new_photo_add_cloud, null);
        addCloud.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ((ListView) findViewById(R.id.drive_list_view)).addFooterView(addCloud);
    }


    private void loadData() {
        presenter.setModel(mediaModel);
        // The query asks for items from index 0, up to 50000 in one page, with no album, and uses
        // the "last_time_backup" extra as the search time (0 when absent).
        PageQueryRequestModel pageQueryRequestModel = new PageQueryRequestModel();
        pageQueryRequestModel.setStart("0");
        pageQueryRequestModel.setCount(String.valueOf(50000));
        pageQueryRequestModel.setAlbumId(null);
        pageQueryRequestModel.setSearchTime(getIntent().getLongExtra("last_time_backup", 0));
        presenter.list(pageQueryRequestModel);
    }

    private boolean backupToPc() {
        String connectCode = ConnectionState.getInstance().getCode();
        if ("800".equals(connectCode)) {
            return true;
        }
        return false;
    }

    @Override
    public void albumList(Collection<BucketResponseData> bucketDataList) {

    }

    @Override
    public void list(ResponseListData responseListData) {
        // The presenter calls this with the query result; a null data list leaves the grid without
        // an adapter and the title unchanged.
        List<PhotoData> typeDatas = responseListData.getDataList();
        if (typeDatas == null) {
            return;
        }
        List<PhotoData> list = new ArrayList<>(typeDatas);
        for (PhotoData photoData : list) {
            PhotoViewData photoViewData = new PhotoViewData();
            photoViewData.setId(photoData.getId());
            photoViewData.setUrl(photoData.getUrl());
            photoViewData.setSize(photoData.getSize());
            photoViewData.setThumbnail_id(photoData.getThumbnailId());
            photoViewData.setThumbnail_url(photoData.getThumbnailUrl());
            photoViewData.setDateAdded(photoData.getCreateTime());
            photoViewData.setName(photoData.getName());
            // Only the item added while three are already held starts selected: with 10 results,
            // the fourth one is selected and the other nine are not.
            if (photoListViewData.size() == 3) {
                photoViewData.setSelected(true);
            }
            photoListViewData.add(photoViewData);
        }
        // A new adapter is built over the whole list on each call.
        FindNewPhotoAdapter findNewPhotoAdapter = new FindNewPhotoAdapter(this, photoListViewData, photoGridView);
        photoGridView.setAdapter(findNewPhotoAdapter);
        TextView findNewPhotoTitle = findViewById(R.id.find_new_photo_title);
        // The count fills the title format, so 10 photos put "10" into the found-photos string.
        findNewPhotoTitle.setText(StringUtils.format(getString(R.string.find_new_photo), String.valueOf(photoListViewData.size())));
    }


    @Override
    public void delete() {

    }

    @Override
    public void transfer() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) //点击添加素尊后，返回到获取素尊信息
        {
            // cloudSelectResult returns at once when data is null.
            cloudSelectResult(data);
        }
        // Authorization results use request codes above 10000, so they never meet code 100, and
        // results without data are dropped.
        if (requestCode > 10000 && data != null) {
            cloudAuth2Result(requestCode, data);
        }
    }

    private void cloudSelectResult(Intent data) {
        if (data == null) {
            return;
        }
        // The tag of the drive picked in CloudAddActivity is what the authorization is started
        // for.
        String cloudTag = data.getStringExtra("cloudTag");
        CloudAuth2Manager.getInstance().auth(cloudTag, FindNewPhotoActivity.this);
    }


    /**
     * 点击登陆返回的数据
     *
     * @param requestCode
     * @param data
     */
    private void cloudAuth2Result(int requestCode, Intent data) {
        // An error carried in the intent is logged and ends the flow before the progress animation
        // starts.
        AuthorizationException ex = AuthorizationException.fromIntent(data);
        if (ex != null) {
            LogMessagerUtil.error(this.getClass(), "login error:" + ex.getMessage());
            return;
        }
        // Every later exit (null auth, null user or a saved user) calls hideAfterDelay to end this
        // animation.
        new PulseAnimator().startAnimation(this);
        CloudAuth2Manager.getInstance().exchangeAuthorizationCode(this, requestCode, data,
                (cloudUserAuth -> {
                    // A null auth from the code exchange is tracked as a failed drive add.
                    if (cloudUserAuth == null) {
                        TrackCloudAdd.trackError();
                        new PulseAnimator().hideAfterDelay(this);
                        return;
                    }
                    // A non-null auth is turned into the drive's user, and loginFinished handles
                    // it.
                    CloudClientManager.getInstance().cloudUser(cloudUserAuth, cloudUser -> loginFinished(cloudUser));
                }));
    }

    /**
     * 获取用户信息
     *
     * @param cloudUser
     */
    private void loginFinished(CloudUser cloudUser) {
        // Both the authorization result and the CloudToken event path end here, and a null user is
        // tracked as a failed add.
        if (cloudUser == null) {
            TrackCloudAdd.trackError();
            new PulseAnimator().hideAfterDelay(this);
            return;
        }
        //保存用户数据
        CloudAuth2Manager.getInstance().addOrUpdate(cloudUser);
        // Subscribers are told that user data changed, and then updateUI rebuilds the drive list
        // so the new drive shows up and the backup button can become enabled.
        EventBusSendMsg.post(new UpdateUserMessage());
        new PulseAnimator().hideAfterDelay(this);
        FirebaseClient.send("backup_found_photos_add_clouddriver");
        updateUI();
    }

    private void updateUI() {
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        // The custom exit transition is applied on every finish, including the ones after the
        // ignore and backup buttons.
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudToken cloudToken) {
        // As in cloudAuth2Result, the animation started here is hidden later by loginFinished.
        new PulseAnimator().startAnimation(this);
        // A token delivered through the event bus becomes an auth holding the access and refresh
        // tokens and the drive tag. It is then handled like a completed login.
        CloudUserAuth cloudUserAuth = new CloudUserAuth();
        cloudUserAuth.setAccessToken(cloudToken.getAccess_token());
        cloudUserAuth.setRefershToken(cloudToken.getRefresh_token());
        cloudUserAuth.setCloudTag(cloudToken.getCloudTag());
        CloudClientManager.getInstance().cloudUser(cloudUserAuth, cloudUser -> loginFinished(cloudUser));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregistration matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
