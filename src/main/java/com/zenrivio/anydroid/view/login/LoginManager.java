/*
 * Process-wide holder for the signed-in user's profile and session token, reached through a lazily
 * created singleton. savaLoginState copies a LoginResult into the in-memory fields, writes most of
 * them to preferences under login_ keys, and then posts the result on the event bus so listeners
 * such as LoginRegisterActivity and LoginView react. removeLoginState does the reverse: it first
 * posts a failed LoginResult, then blanks the fields and removes the stored keys. The setters are
 * plain assignments with no locking.
 */
package com.zenrivio.anydroid.view.login;

import android.content.Context;

import com.zenrivio.anydroid.eventbus.EventBusSendMsg;

import java.util.List;

import app.util2.PrefsUtil;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.Oauths;

/**
 * 登录管理器
 */
public class LoginManager {

    private List<Oauths> oauths;

    private LoginManager() {
    }

    private String email;//邮箱
    private String passWord;//密码
    private String nickname;//昵称
    private String lang;//语言
    /**
     * service and avatar_local are set only through their setters or blanked on logout;
     * savaLoginState leaves them, like passWord, untouched.
     */
    private String service;
    private String country;//国家
    private String token;//token
    private boolean activeState;
    private String avatar;//头像url
    private String avatar_local;
    private boolean passwordLogin;//是否由密码登录


    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static LoginManager instance = null;

    /**
     * Checks once without the lock for the common case, then again inside it, so two threads
     * racing on the first call create only one instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public String getEmail() {
        return email;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String e) {
        passWord = e;
    }

    public void setEmail(String e) {
        email = e;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String n) {
        nickname = n;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String l) {
        lang = l;
    }

    public String getService() {
        return service;
    }

    public void setService(String s) {
        service = s;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String c) {
        country = c;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String t) {
        token = t;
    }

    public boolean isActiveState() {
        return activeState;
    }

    public void setActiveState(boolean active) {
        this.activeState = active;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String a) {
        avatar = a;
    }

    public String getAvatar_local() {
        return avatar_local;
    }

    public void setAvatar_local(String local) {
        avatar_local = local;
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    /**
     * Set from the result's success flag when saving and false when removing; its place after the
     * accessors does not matter to Java.
     */
    private boolean loginState;//登录状态

    public boolean isPasswordLogin() {
        return passwordLogin;
    }

    public void setPasswordLogin(boolean b) {
        passwordLogin = b;
    }

    /**
     * 保存登录结果等信息
     */
    public void savaLoginState(Context context, LoginResult result) {
        // Goes through getInstance rather than this; the constructor is private and getInstance
        // hands out one instance, so both name the same object.
        LoginManager.getInstance().setLoginState(result.isIs_success());
        LoginManager.getInstance().setEmail(result.getEmail());
        LoginManager.getInstance().setNickname(result.getNickname());
        LoginManager.getInstance().setLang(result.getLang());
        LoginManager.getInstance().setCountry(result.getCountry());
        LoginManager.getInstance().setToken(result.getToken());
        LoginManager.getInstance().setActiveState(result.isIs_active());
        LoginManager.getInstance().setAvatar(result.getAvatar());
        LoginManager.getInstance().setPasswordLogin(result.isIs_password());
        LoginManager.getInstance().setOauths(result.getOauths());

        // The stored flag is the constant TRUE, whereas the in-memory flag above takes the
        // result's success value.
        PrefsUtil.put(context, "login_state", Boolean.TRUE);
        PrefsUtil.put(context, "login_email", result.getEmail());
        PrefsUtil.put(context, "login_nickName", result.getNickname());
        PrefsUtil.put(context, "login_lang", result.getLang());
        PrefsUtil.put(context, "login_country", result.getCountry());
        PrefsUtil.put(context, "login_token", result.getToken());
        PrefsUtil.put(context, "login_isactive", result.isIs_active());
        PrefsUtil.put(context, "login_avastar_url", result.getAvatar());
        PrefsUtil.put(context, "login_ispswlogin", result.isIs_password());

        // This is the last write, so the event posted next reaches subscribers only after both the
        // fields and the preferences hold the new values.
        PrefsUtil.put(context, "login_oauth", result.getOauths());

        //post eventbus msg
        EventBusSendMsg.post(result);
    }

    public void removeLoginState(Context context) {
        // Logout is announced first with a LoginResult whose success flag is false; LoginView's
        // subscriber ignores it because it acts only on success, while LoginRegisterActivity
        // finishes on any LoginResult.
        LoginResult result = new LoginResult();
        result.setIs_success(false);
        EventBusSendMsg.post(result);

        LoginManager.getInstance().setLoginState(false);
        // Strings are reset to empty strings rather than null, while oauths becomes null.
        LoginManager.getInstance().setEmail("");
        LoginManager.getInstance().setPassWord("");
        LoginManager.getInstance().setNickname("");
        LoginManager.getInstance().setLang("");
        LoginManager.getInstance().setService("");
        LoginManager.getInstance().setCountry("");
        LoginManager.getInstance().setToken("");
        LoginManager.getInstance().setActiveState(false);
        LoginManager.getInstance().setAvatar("");
        LoginManager.getInstance().setAvatar_local("");
        LoginManager.getInstance().setPasswordLogin(false);
        LoginManager.getInstance().setOauths(null);

        PrefsUtil.remove(context, "login_state");
        PrefsUtil.remove(context, "login_email");
        PrefsUtil.remove(context, "login_nickName");
        PrefsUtil.remove(context, "login_lang");
        PrefsUtil.remove(context, "login_country");
        PrefsUtil.remove(context, "login_token");
        PrefsUtil.remove(context, "login_isactive");
        PrefsUtil.remove(context, "login_avastar_url");
        PrefsUtil.remove(context, "login_avastar_local");
        PrefsUtil.remove(context, "login_ispswlogin");
        PrefsUtil.remove(context, "login_oauth");
    }

    public List<Oauths> getOauths() {
        return oauths;
    }

    public void setOauths(List<Oauths> oauths) {
        this.oauths = oauths;
    }
}
