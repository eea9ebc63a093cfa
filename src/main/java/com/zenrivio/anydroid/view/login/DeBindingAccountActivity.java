/*
 * Shows the signed-in user's profile and lets the user either remove the third-party link named by
 * the category extra or refresh the profile from the server. The displayed profile comes from
 * LoginManager. realRefresh fetches user info on an io thread, saves it back into LoginManager and
 * redraws the screen through updateUi. realDeBinding runs after the user confirms in a dialog and
 * sends unbind requests for the matching stored oauth entries. handleDeBindingFResult then drops
 * those entries from the stored list, posts a BindigAccountResult event and finishes.
 */
package com.zenrivio.anydroid.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.BindigAccountResult;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import rx.ResultObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util2.LoadingHelper;
import app.util2.PrefsUtil;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.UserInfoData;
import welbezo.bean.Oauths;

import app.account.OauthApi;

import api.UserInfoApi;

public class DeBindingAccountActivity extends BaseActivity {

    private ImageView back, icon, refresh;
    private TextView done, nickNmae, email, title;
    private LinearLayout deBinding;
    /**
     * The service name from the intent extras, matched against each stored entry's service.
     * changeOauths calls equals on it, so it must not be null when an unbind succeeds.
     */
    private String category;

    private void initView() {
        Intent intent = getIntent();

        back = findViewById(R.id.back);
        // The title and icon IDs come from androidx.media's R class, so the layout's views must
        // carry those same IDs for these lookups to find them.
        title = findViewById(androidx.media.R.id.title);
        title.setText(intent.getStringExtra("title"));
        category = intent.getStringExtra("category");
        icon = findViewById(androidx.media.R.id.icon);
        ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).displayer(new RoundedBitmapDisplayer(360)).cacheOnDisk(true).build());
        done = findViewById(R.id.anydroid_fd_done);
        nickNmae = findViewById(R.id.name);
        nickNmae.setText(LoginManager.getInstance().getNickname());
        deBinding = findViewById(R.id.anydroid_fd_deBinding);
        email = findViewById(R.id.email);
        email.setText(LoginManager.getInstance().getEmail());
        refresh = findViewById(R.id.refresh);
        setListenner();
    }

    private void setListenner() {
        back.setOnClickListener(v -> finish());
        done.setOnClickListener(v -> finish());
        deBinding.setOnClickListener(v -> {
            // Confirm runs the unbind and then dismisses the dialog, while cancel only dismisses
            // it.
            SetDialogView dialog = new SetDialogView(this);
            dialog.setCancelable(true);
            dialog.setDialog(this, new SetDialogView.CallBack() {
                        @Override
                        public void cancel(View v) {
                            dialog.disMissDialog();
                        }

                        @Override
                        public void confirm(View v) {
                            realDeBinding();
                            dialog.disMissDialog();
                        }
                    }, R.string.anydroid_fd_deBindingMessage, R.string.anydroid_serverError_151,
                    getString(R.string.anydroid_cancel), getString(R.string.anydroid_fd_yes));
        });
        refresh.setOnClickListener(v -> {
            realRefresh();
        });
    }

    private void realRefresh() {
        // Spins the refresh icon around its centre, one turn per 500 ms, repeating until the
        // request succeeds or fails.
        RotateAnimation animation_ = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation_.setDuration(500);
        animation_.setRepeatCount(Animation.INFINITE);

        refresh.startAnimation(animation_);

        ResultObserver<UserInfoData> resultObserver = new ResultObserver<UserInfoData>() {

            @Override
            public void onNext(UserInfoData userInfoData) {
                animation_.cancel();
                if (!userInfoData.isIs_success()) {
                    // A 401 status clears the saved login state. Any other failure code only stops
                    // the spinner and shows nothing.
                    if (userInfoData.getCode() == 401) {
                        Toast.makeText(DeBindingAccountActivity.this, R.string.anydroid_except_21, Toast.LENGTH_LONG).show();
                        LoginManager.getInstance().removeLoginState(DeBindingAccountActivity.this);
                    }
                } else {
                    // The fetched info is copied into a LoginResult so the same savaLoginState
                    // path used after login can store it. The current session token is carried
                    // over.
                    LoginResult data = new LoginResult();
                    data.setIs_success(true);
                    data.setEmail(userInfoData.getEmail());
                    data.setNickname(userInfoData.getNickname());
                    data.setLang(userInfoData.getLang());
                    data.setCountry(userInfoData.getCountry());
                    data.setIs_active(userInfoData.getIs_active());
                    data.setAvatar(userInfoData.getAvatar());
                    data.setIs_password(userInfoData.isIs_password());
                    data.setToken(LoginManager.getInstance().getToken());
                    data.setOauths(userInfoData.getOauths());
                    LoginManager.getInstance().savaLoginState(DeBindingAccountActivity.this, data);
                    updateUi();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                animation_.cancel();
                Toast.makeText(DeBindingAccountActivity.this, R.string.anydroid_fg_fail_for_network_error, Toast.LENGTH_SHORT).show();
            }

        };
        Observable.create((ObservableOnSubscribe<UserInfoData>) emitter -> {
                    try {
                        // Uses the stored token. An exception is rewrapped and reaches onError,
                        // which stops the spinner and shows the network toast.
                        emitter.onNext(new UserInfoApi().fetchUserInfo(LoginManager.getInstance().getToken()));
                    } catch (Exception e) {
                        System.out.printf("ex:" + e.getMessage());
                        throw new Exception("register user info ex:" + e.getMessage());
                    }
                })                                                   //准备数据
                .subscribeOn(Schedulers.io())                        //子线程执行
                .observeOn(AndroidSchedulers.mainThread())           //主线程接收
                .subscribe(resultObserver);                         //数据回调
    }

    private void updateUi() {
        ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar).displayer(new RoundedBitmapDisplayer(360)).cacheOnDisk(true).build());
        nickNmae.setText(LoginManager.getInstance().getNickname());
        email.setText(LoginManager.getInstance().getEmail());
    }

    private void realDeBinding() {
        // The loading dialog is closed in onError or in handleDeBindingFResult.
        LoadingHelper.showLoading(this);
        ResultObserver<Boolean> resultObserver = new ResultObserver<Boolean>() {

            @Override
            public void onNext(Boolean b) {
                handleDeBindingFResult(b);
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(DeBindingAccountActivity.this, R.string.anydroid_fg_fail_for_network_error, Toast.LENGTH_SHORT).show();
                LoadingHelper.dismissLoading();
            }

        };
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    try {
                        // All unbind requests run one after another on the io thread within this
                        // single subscription.
                        OauthApi oauthApi = new OauthApi();
                        List<Oauths> oauths = LoginManager.getInstance().getOauths();
                        // With no stored oauths, or none for category, false is emitted so the
                        // loading closes with the failure toast.
                        boolean sent = false;
                        // One unbind request is sent per entry whose service equals category. Each
                        // result reaches handleDeBindingFResult separately, and the first true
                        // closes the screen. A copy is walked, as that handler removes entries
                        // from the stored list.
                        for (Oauths oauth : oauths == null ? new ArrayList<Oauths>() : new ArrayList<>(oauths)) {
                            if (oauth.getService() != null && oauth.getService().equals(category)) {
                                sent = true;
                                emitter.onNext(oauthApi.unbindOauth(LoginManager.getInstance().getToken(), oauth.getOauth_id(), category));
                            }
                        }
                        if (!sent) {
                            emitter.onNext(false);
                        }
                    } catch (Exception e) {
                        System.out.printf("ex:" + e.getMessage());
                        throw new Exception("register user info ex:" + e.getMessage());
                    }
                })                                                   //准备数据
                .subscribeOn(Schedulers.io())                        //子线程执行
                .observeOn(AndroidSchedulers.mainThread())           //主线程接收
                .subscribe(resultObserver);                         //数据回调
    }

    /**
     * A false result from any request shows the network error toast, including when the server
     * answered but did not unbind.
     */
    private void handleDeBindingFResult(boolean b) {
        LoadingHelper.dismissLoading();
        if (b) {
            Toast.makeText(DeBindingAccountActivity.this, R.string.anydroid_fg_success, Toast.LENGTH_SHORT).show();
            // Removes every entry for this category from the list LoginManager holds, so later
            // screens no longer see the link.
            changeOauths(LoginManager.getInstance().getOauths());
            // Posted after the stored list has changed, so listeners that read LoginManager
            // already see the link removed.
            EventBusSendMsg.post(new BindigAccountResult());
            finish();
        } else {
            Toast.makeText(DeBindingAccountActivity.this, R.string.anydroid_fg_fail_for_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Edits the list from getOauths in place and stores it back in memory and in prefs. A null or
     * empty list is left untouched. category.equals keeps entries whose service is null.
     */
    private void changeOauths(List<Oauths> oauths) {
        if (oauths != null && oauths.size() > 0) {
            Iterator<Oauths> iterator = oauths.iterator();
            while (iterator.hasNext()) {
                if (category.equals(iterator.next().getService())) {
                    iterator.remove();
                }
            }
            LoginManager.getInstance().setOauths(oauths);
            PrefsUtil.put(this, "login_oauth", oauths);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deebindingaccount);
        initView();
    }
}
