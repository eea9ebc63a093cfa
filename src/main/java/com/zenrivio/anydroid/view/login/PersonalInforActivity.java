/*
 * Shows the signed-in user's profile (avatar, nickname, country, email, password state) from the
 * LoginManager singleton and routes each row to an editing screen or to logout. Changing the
 * avatar is a chain: a gallery pick returns under REQ_PIC, crop() sends that image to a crop
 * activity that writes an 800x800 JPEG to a file, and the REQ_CROP result stores the file URI
 * locally, shows it and starts the upload. The URL the upload returns is then written to the
 * profile through a second request. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, refreshing the nickname and country rows on ModifyPersonInforMessage
 * events and closing when a LoginResult event reports failure.
 */
package com.zenrivio.anydroid.view.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.ModifyPersonInforMessage;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import rx.RxHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util2.Base64Helper;
import app.util2.PrefsUtil;
import app.util2.FileUtils;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.UserInfoData;
import welbezo.bean.HeadImageUploadRespData;

import api.AvatarUploader;
import api.UserInfoApi;

public class PersonalInforActivity extends BaseActivity {

    private ImageView back;
    private TextView head;
    private TextView nickName;
    private TextView country;
    private TextView email;
    private TextView psw;
    private TextView done;

    private ImageView headIcon;

    private TextView realNickName;
    private TextView realCountry;
    private TextView realEmail;
    private TextView setPsw;

    /**
     * mImageUri holds the picked gallery image that the crop request reads; mSmallUri is the file
     * the crop writes to, set in crop() and read back when REQ_CROP returns.
     */
    private Uri mImageUri;
    private Uri mSmallUri;
    /**
     * Request codes that tell the gallery result and the crop result apart in onActivityResult.
     */
    private final static int REQ_PIC = 1;
    private final static int REQ_CROP = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_infor);
        initView();
        // Registered after initView, so the event handlers find the text views already bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 初始化相应控件
     */
    private void initView() {
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);

        head = findViewById(R.id.head);
        headIcon = findViewById(R.id.head_icon);
        // A locally cropped avatar URI, if one was saved, takes precedence over the remote avatar
        // URL; both branches use the same placeholder for loading, empty and failed loads and the
        // same rounded display.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getAvatar_local())) {
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar_local(),
                    headIcon,new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.default_avastar)
                            .showImageForEmptyUri(R.drawable.default_avastar)
                            .showImageOnFail(R.drawable.default_avastar)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .cacheOnDisk(true).build());
        } else {
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(),
                    headIcon,new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.default_avastar)
                            .showImageForEmptyUri(R.drawable.default_avastar)
                            .showImageOnFail(R.drawable.default_avastar)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .cacheOnDisk(true).build());
        }
        nickName = findViewById(R.id.nickname);
        realNickName = findViewById(R.id.real_nickname);
        realCountry = findViewById(R.id.real_country);
        country = findViewById(R.id.country);
        email = findViewById(R.id.email);
        realEmail = findViewById(R.id.real_email);
        psw = findViewById(R.id.psw);
        setPsw = findViewById(R.id.real_set_psw);

        // Both calls use the views found above, so they must come last.
        initInfor();
        setOnClickListener();
    }

    private void initInfor() {
        realNickName.setText(LoginManager.getInstance().getNickname());
        // With no stored country, the device locale's display country is shown and also saved back
        // to LoginManager, so the country editor later receives it as its starting value.
        if (TextUtils.isEmpty(LoginManager.getInstance().getCountry())) {
            Locale locale = Locale.getDefault();
            LoginManager.getInstance().setCountry(locale.getDisplayCountry());
            realCountry.setText(locale.getDisplayCountry());
        } else {
            realCountry.setText(LoginManager.getInstance().getCountry());
        }
        // An inactive account shows its email inside a formatted string resource instead of the
        // bare address.
        if (LoginManager.getInstance().isActiveState()) {
            realEmail.setText(LoginManager.getInstance().getEmail());
        } else {
            realEmail.setText(String.format(getString(R.string.login_email_activity_facebook),
                    LoginManager.getInstance().getEmail()));
        }
        // The label reads as modify when the account already has a password and as unset
        // otherwise; the same flag picks the password screen in the listener below.
        setPsw.setText(LoginManager.getInstance().isPasswordLogin() ? R.string.modify : R.string.unset);
    }

    /**
     * 相关控件点击事件
     */
    private void setOnClickListener() {
        back.setOnClickListener(v -> finish());

        done.setOnClickListener(v -> finish());

        nickName.setOnClickListener(v -> {
            Intent intent=new Intent();
            intent.setClass(PersonalInforActivity.this,ModifyNickNameActivity.class);
            // The editor receives the nickname currently displayed, which the nickname event
            // handler keeps up to date.
            intent.putExtra("nickname",realNickName.getText().toString());
            startActivity(intent);
        });

        psw.setOnClickListener(v ->{
            Intent intent=new Intent();
            // Accounts that have a password go to the change-password screen; all others go to the
            // set-password screen.
            intent.setClass(PersonalInforActivity.this, LoginManager.getInstance().isPasswordLogin()?
                    ModifyPasswordActivity.class:SetPasswordActivity.class);
            startActivity(intent);
        });

        email.setOnClickListener(v -> {
            Intent intent=new Intent();
            intent.setClass(PersonalInforActivity.this,ModifyEmailActivity.class);
            startActivity(intent);
        });

        head.setOnClickListener(v -> {
            // Starts the avatar flow: the chosen image comes back to onActivityResult under
            // REQ_PIC.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent,REQ_PIC);
        });

        country.setOnClickListener(v -> {
            Intent intent=new Intent();
            intent.setClass(PersonalInforActivity.this,ModifyCountryActivity.class);
            intent.putExtra("country",LoginManager.getInstance().getCountry());
            startActivity(intent);
        });

        findViewById(R.id.logout).setOnClickListener(v -> {
            SetDialogView dialog = new SetDialogView(PersonalInforActivity.this);
            dialog.setCancelable(true);
            dialog.setDialog(PersonalInforActivity.this, new SetDialogView.CallBack() {
                @Override
                public void cancel(View v) {
                    dialog.disMissDialog();
                }

                @Override
                public void confirm(View v) {
                    // Confirming clears the saved login state, shows a toast and closes this
                    // screen; cancel only dismisses the dialog.
                    LoginManager.getInstance().removeLoginState(PersonalInforActivity.this);
                    Toast.makeText(v.getContext(), R.string.logout_success, Toast.LENGTH_SHORT).show();
                    PersonalInforActivity.this.finish();
                }
            }, R.string.logout_confirm, R.string.logout_hint
                    , getString(R.string.cancel), getString(R.string.logout));
        });

    }

    /**
     * 结果回调，获取相应信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are dropped for both requests, so a cancelled crop leaves
        // the current avatar unchanged.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode) {
            case REQ_PIC:
                // Kept in a field because crop() reads the source image from there.
                mImageUri = intent.getData();
                crop();
                break;
            case REQ_CROP:
                // mSmallUri is only set by crop(); when it is null nothing is saved, displayed or
                // uploaded.
                if (null != mSmallUri) {
                    // The local URI is saved in preferences and in LoginManager, and the
                    // avatar-changed message is posted, before the upload starts, so the cropped
                    // image is used locally whatever the upload outcome.
                    PrefsUtil.put(this, "login_avastar_local", mSmallUri.toString());
                    LoginManager.getInstance().setAvatar_local(mSmallUri.toString());
                    handleModifyResult(true);
                    ImageLoader.getInstance().displayImage(mSmallUri.toString(),
                            headIcon,new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.drawable.default_avastar)
                                    .showImageForEmptyUri(R.drawable.default_avastar)
                                    .showImageOnFail(R.drawable.default_avastar)
                                    .displayer(new RoundedBitmapDisplayer(360))
                                    .cacheOnDisk(true).build());
                    uploadHeadIcon();
                }
                break;
        }
    }

    /**
     * 裁剪方法
     */
    private void crop() {
        //裁剪后保存到文件中
        File file = createImageFile();
        if(file==null){
            return;
        }
        // Set before launching the crop so the REQ_CROP result can find the written file.
        mSmallUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mImageUri, "image/*");
        //下列这些字段是用于construct an intent for a image crop and return the image being cropped.
        //aspectX：aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //outputX、outputY 是裁剪图片的宽高
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("scale", true);

        // 不通过返回值返回裁剪图片，而是写入 output Uri
        intent.putExtra("return-data", false);

        intent.putExtra("output", mSmallUri);

        // JPEG output matches the .jpg name that createImageFile gives the file.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        intent.putExtra("noFaceDetection", false);

        // set this to a boolean value to indicate that the image being cropped
        // should be scaled for circular presentation (for example, the used in
        // avatars for the contacts.
        intent.putExtra("circleCrop", "true");

        startActivityForResult(intent, REQ_CROP);
    }

    /**
     * 创建临时文件
     */
    private File createImageFile() {
        // The name is JPEG_ plus a timestamp to the second plus _.jpg, placed in the app's
        // external Pictures directory, so two crops started within the same second reuse one file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(storageDir, imageFileName + ".jpg");
    }

    /**
     * 上传头像
     */
    private void uploadHeadIcon() {
        // Uploads the cropped file by path: its file name is UTF-8 encoded, Base64-encoded and
        // sent with the login token; any exception leaves the result null, and the second callback
        // acts only on a non-null response, storing the returned URL as the remote avatar and
        // saving it to the profile.
        new RxHelper<String, HeadImageUploadRespData>().subscribeFunction(mSmallUri.getPath(), imagePath -> {
            String fileName = FileUtils.getFileName(imagePath);
            AvatarUploader avatarUploader = new AvatarUploader();
            HeadImageUploadRespData headImageUploadRespData = null;
            try {
                headImageUploadRespData = avatarUploader.uploadAvatar(LoginManager.getInstance().getToken(),Base64Helper.encodeBase64(fileName.getBytes("utf-8")),mSmallUri.getPath());
            } catch (Exception e) {

            }
            return headImageUploadRespData;
        }, headImageUploadRespData -> {
            if(headImageUploadRespData != null){
                String url = headImageUploadRespData.getUrl();
                LoginManager.getInstance().setAvatar(url);
                modifyHeadicon(url);
            }
        });

    }

    /**
     * 修改头像接口
     */
    private void modifyHeadicon(String avatar_Url){
        // Sends a profile update whose UserInfoData carries only the new avatar URL; an
        // IOException is printed and turns into a false result.
        new RxHelper<>().subscribeFunction("", s1 -> {
            UserInfoData modifyHeadIconInfo = new UserInfoData();
            modifyHeadIconInfo.setAvatar(avatar_Url);
            UserInfoApi userInfoApi = new UserInfoApi();
            Boolean modifyAvaSuccess = false;
            try {
                modifyAvaSuccess = userInfoApi.updateUserInfo(LoginManager.getInstance().getToken(), modifyHeadIconInfo);
            } catch (IOException e) {
                e.printStackTrace();
                modifyAvaSuccess = Boolean.FALSE;
            }
            return modifyAvaSuccess;
        }, modifyAvaSuccess -> {

        });

    }

    /**
     * 登录失效时退出该界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult loginResult) {
        // Only failed results close the screen; successful login events are ignored here.
        if (!loginResult.isIs_success()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModifyPersonInforMessage message) {
        // Only nickname (1) and country (3) changes are handled; other types, including the avatar
        // change (2) that this activity posts and also receives, fall through with no effect.
        switch (message.getType()) {
            // 昵称修改
            case 1:
                realNickName.setText(LoginManager.getInstance().getNickname());
                break;
            // 国家修改
            case 3:
                realCountry.setText(LoginManager.getInstance().getCountry());
                break;
        }
    }

    /**
     * Only a true value posts the avatar-changed message; it is called with true right after the
     * cropped file URI is stored.
     */
    private void handleModifyResult(boolean isSuccess) {
        if (isSuccess) {
            // 2: 头像修改
            EventBusSendMsg.post(new ModifyPersonInforMessage(2));
        }
    }
}
