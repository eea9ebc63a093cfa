/*
 * Shows a side-drawer header and menu with the signed-in user's nickname, email, a verification
 * hint and an avatar, and forwards menu taps. On inflation, initView wires the click targets and
 * paints an avatar from the LoginManager singleton. It then runs initLogin, which restores a saved
 * session from preferences into LoginManager, paints it with checkLogin and starts syncUserInfo;
 * that method fetches user info on an io thread and repaints on the main thread. EventBus events
 * (ModifyPersonInforMessage, LoginResult) repaint parts of the header later. Registration is the
 * last step of initView and is undone, along with any pending fetch, in onDetachedFromWindow.
 */
package com.zenrivio.anydroid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.ModifyPersonInforMessage;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.anydroid.view.login.VerificationEmail;
import com.zenrivio.anydroid.viewmodel.connect.MainMenuVM;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import app.util2.JsonUtils;
import app.util2.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.UserInfoData;
import welbezo.bean.Oauths;

import api.UserInfoApi;
import rx.ResultObserver;

/**
 * Must be inflated with an Activity context, because initView casts the context to Activity to
 * build MainMenuVM.
 */
public class DrawerLayoutContent extends ConstraintLayout implements View.OnClickListener {
    private Context context;
    private MainMenuVM mainMenuVM;
    private boolean login;
    private ConstraintLayout pleaseLogin;
    private ImageView icon;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView scan;
    private TextView downPc;
    private CallBack callBack;
    private long lastTimeBackUp = -1;
    /**
     * Set when the user-info fetch is subscribed so onDetachedFromWindow can cancel it; stays null
     * when no saved session started a fetch.
     */
    private Disposable userInfoDisposable;

    public DrawerLayoutContent(@NonNull Context context) {
        super(context);
        initView(context,null);
    }

    public DrawerLayoutContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public DrawerLayoutContent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * Fills the three title lines and the avatar from the LoginManager singleton and uses the
     * result only for its success and active flags. On success with an email, title3 shows the
     * unverified hint in blue, but is_active then blanks it. So an active user, or one without an
     * email, gets an empty title3. Example: is_success true, email set and is_active false keeps
     * the hint; is_active true clears it. On failure the header falls back to placeholder strings
     * and the default avatar.
     */
    private void checkLogin(LoginResult loginResult) {
        if(loginResult.isIs_success()){
            title1.setText(LoginManager.getInstance().getNickname());
            if(!TextUtils.isEmpty(LoginManager.getInstance().getEmail())) {
                title2.setText(LoginManager.getInstance().getEmail());
                title3.setText(context.getText(R.string.user_no_verification));
                title3.setTextColor(Color.parseColor("#1B93F0"));
            }else{
                title3.setText("");
            }
            if(loginResult.isIs_active()){
                title3.setText("");
            }
            // RoundedBitmapDisplayer(360) rounds the bitmap with a 360-pixel corner radius; a
            // missing URL or a failed load shows avatar_bg instead.
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon,
                    new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_bg)
                            .showImageOnFail(R.drawable.avatar_bg)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .cacheOnDisk(true)
                            .build());
        }else{
            title1.setText(R.string.user_name);
            title2.setText(R.string.please_login_register);
            title3.setText("");
            icon.setImageResource(R.drawable.avatar_bg);
        }
    }

    /**
     * Restores a stored session into LoginManager and paints it, then asks the server for fresh
     * data. Only runs when "login_state" is true; otherwise the layout defaults stay. Only
     * is_success and is_active are set on this result.
     */
    private void initLogin(){
        if(PrefsUtil.getBoolean(context,"login_state")){
            LoginResult loginResult = new LoginResult();
            loginResult.setIs_success(true);
            loginResult.setIs_active(PrefsUtil.getBoolean(context,"login_isactive"));
            // The token set here is the one syncUserInfo sends, so these setters must run before
            // that call.
            LoginManager.getInstance().setLoginState(true);
            LoginManager.getInstance().setEmail(PrefsUtil.getString(context,"login_email"));
            LoginManager.getInstance().setNickname(PrefsUtil.getString(context,"login_nickName"));
            LoginManager.getInstance().setLang(PrefsUtil.getString(context,"login_lang"));
            LoginManager.getInstance().setCountry(PrefsUtil.getString(context,"login_country"));
            LoginManager.getInstance().setToken(PrefsUtil.getString(context,"login_token"));
            LoginManager.getInstance().setActiveState(PrefsUtil.getBoolean(context,"login_isactive"));
            LoginManager.getInstance().setAvatar(PrefsUtil.getString(context,"login_avastar_url"));
            LoginManager.getInstance().setPasswordLogin(PrefsUtil.getBoolean(context,"login_ispswlogin"));

            // The oauth list is kept in preferences as a JSON string and is parsed back into
            // Oauths objects here.
            String oauthStr = PrefsUtil.getString(context,"login_oauth");
            List<Oauths> oauths = JsonUtils.fromJsonList(oauthStr,Oauths.class);
            LoginManager.getInstance().setOauths(oauths);

            checkLogin(loginResult);

            // Runs after painting, so the cached values stay on screen while the server reply is
            // pending.
            syncUserInfo();
        }

    }

    /**
     * Order matters: the layout must be inflated before any lookup, and the title views must exist
     * before setOnClickListener and initLogin use them. EventBus registration comes last, so
     * events arrive only once the views are bound.
     */
    private void initView(Context context, AttributeSet attrs){
        inflate(context, R.layout.drawer_layout_content,this);
        this.context = context;

        // A context that is not an Activity throws ClassCastException here.
        mainMenuVM = new MainMenuVM((Activity) context,context);

        login = false;

        // The true flag routes the view's clicks to onClick. For menu_version, dev_email,
        // dev_website and more, that wiring is the only reason for the call.
        pleaseLogin = findViewById(R.id.menu_login,true);

        icon = findViewById(R.id.icon);
        // Avatar priority: a local avatar path wins; otherwise the default image shows when logged
        // out, and the remote avatar URL shows when logged in.
        if(!TextUtils.isEmpty(LoginManager.getInstance().getAvatar_local())){
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar_local(), icon,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_bg)
                            .showImageForEmptyUri(R.drawable.avatar_bg)
                            .showImageOnFail(R.drawable.avatar_bg)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .cacheOnDisk(true)
                            .build());
        }else if (!LoginManager.getInstance().isLoginState()){
            icon.setImageResource(R.drawable.avatar_bg);
        }else{
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon,
                    new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_bg)
                            .showImageOnFail(R.drawable.avatar_bg)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .cacheOnDisk(true)
                            .build());
        }

        title1 = findViewById(R.id.title1);
        title2 = findViewById(R.id.title2);
        title3 = findViewById(R.id.title3);

        scan = findViewById(R.id.scan,true);
        downPc = findViewById(R.id.menu_share,true);

        findViewById(R.id.menu_version,true);
        findViewById(R.id.dev_email,true);
        findViewById(R.id.dev_website,true);
        findViewById(R.id.more,true);

        // title3 gets its own listener instead of going through onClick, so its taps never reach
        // MainMenuVM or close the drawer.
        setOnClickListener();

        initLogin();

        EventBus.getDefault().register(this);
    }


    /**
     * Tapping title3 starts email verification, but only while LoginManager reports a login;
     * otherwise the tap does nothing.
     */
    private void setOnClickListener() {
        title3.setOnClickListener(v -> {
            if (LoginManager.getInstance().isLoginState()) {
                VerificationEmail verificationEmail = new VerificationEmail(getContext());
                verificationEmail.realVerification();
            }
        });
    }

    /**
     * Looks up a child by id and, when click is true, makes this view its click listener. The cast
     * is unchecked, so the caller's declared type must match the real view class.
     */
    public final <T extends View> T findViewById(@IdRes int id, boolean click){
        // -1 is View.NO_ID, so no lookup is tried for it.
        if(id == -1){
            return null;
        }

        T view = (T) (findViewById(id));
        if(click){
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each view wired through findViewById(id, true) passes its id to MainMenuVM, and the
        // drawer is then closed through the CallBack. setCallBack must therefore be called before
        // the first tap.
        mainMenuVM.handleNewDraw(v.getId());
        callBack.close();
    }

    /**
     * The host supplies this through setCallBack so that menu taps can close the drawer.
     */
    public interface CallBack{
        public void close();
    }

    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }

    /**
     * Fetches user info with the session token; on success it saves the data through LoginManager
     * and repaints the header.
     */
    private void syncUserInfo() {
        ResultObserver<UserInfoData> resultObserver = new ResultObserver<UserInfoData>() {

            @Override
            public void onNext(UserInfoData userInfoData) {
                // A failed reply with code 401 shows the expiry toast and clears the stored login;
                // any other failed reply leaves state and screen unchanged.
                if (!userInfoData.isIs_success()) {
                    if (userInfoData.getCode()==401) {//登录已经过期,弹出toast提示
                        Toast.makeText(context, R.string.token_valid,Toast.LENGTH_LONG).show();
                        LoginManager.getInstance().removeLoginState(context);
                    }
                    return;
                }
                LoginResult info = new LoginResult();
                info.setIs_success(true);
                info.setEmail(userInfoData.getEmail());
                info.setNickname(userInfoData.getNickname());
                info.setLang(userInfoData.getLang());
                info.setCountry(userInfoData.getCountry());
                // Only the token comes from preferences rather than from the reply, so a refresh
                // keeps the current token.
                info.setToken(PrefsUtil.getString(context, "login_token"));
                info.setIs_active(userInfoData.getIs_active());
                info.setAvatar(userInfoData.getAvatar());
                info.setIs_password(userInfoData.isIs_password());
                info.setOauths(userInfoData.getOauths());

                // checkLogin reads the nickname, email and avatar from LoginManager rather than
                // from info, so this save has to come first for the repaint to show the new
                // values.
                LoginManager.getInstance().savaLoginState(context, info);

                checkLogin(info);
            }

            @Override
            public void onError(Throwable t) {
            }
        };
        // An exception here reaches onError, which ignores it, so a failed fetch leaves the
        // cached header on screen.
        Observable.create((ObservableEmitter<UserInfoData> emitter) -> {
            // Runs on an io thread so the network call stays off the main thread; observeOn brings
            // onNext back to the main thread, where views may be touched.
            try {
                UserInfoApi userInfoApi = new UserInfoApi();
                UserInfoData data = userInfoApi.fetchUserInfo(LoginManager.getInstance().getToken());
                emitter.onNext(data);
            } catch (Exception ex) {
                System.out.printf("ex:" + ex.getMessage());
                emitter.tryOnError(new Exception("register user info ex:" + ex.getMessage()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> userInfoDisposable = d)
                .subscribe(resultObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing stops a late reply from repainting views that are off screen; unregistering
        // stops further EventBus deliveries to this instance.
        super.onDetachedFromWindow();
        if (userInfoDisposable != null) {
            userInfoDisposable.dispose();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. Type 1 refreshes the nickname, and type 2 reloads the avatar,
     * preferring the local path over the remote URL; other types change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModifyPersonInforMessage event) {
        switch (event.getType()) {
            case 1:
                title1.setText(LoginManager.getInstance().getNickname());
                break;
            case 2:
                if(!TextUtils.isEmpty(LoginManager.getInstance().getAvatar_local())){
                    ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar_local(), icon,
                            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_bg)
                                    .showImageForEmptyUri(R.drawable.avatar_bg)
                                    .showImageOnFail(R.drawable.avatar_bg)
                                    .displayer(new RoundedBitmapDisplayer(360))
                                    .cacheOnDisk(true)
                                    .build());
                }else {
                    ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon,
                            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_bg)
                                    .showImageForEmptyUri(R.drawable.avatar_bg)
                                    .showImageOnFail(R.drawable.avatar_bg)
                                    .displayer(new RoundedBitmapDisplayer(360))
                                    .cacheOnDisk(true)
                                    .build());
                }
                break;

        }
    }

    /**
     * A posted LoginResult repaints the header through the same path used when restoring a saved
     * session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult loginResult) {
        checkLogin(loginResult);
    }


}
