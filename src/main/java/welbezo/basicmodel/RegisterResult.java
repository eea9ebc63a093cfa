package welbezo.basicmodel;

import java.util.List;

import welbezo.bean.Oauths;

/**
 * Result of a registration: the new account like a login result, or the error reply.
 */
public class RegisterResult {
    private int httpCode;
    private boolean is_success;
    private String nickname;
    private String lang;
    private String avatar;
    private String email;
    private String country;
    private boolean is_active;
    private boolean is_password;
    private List<Oauths> oauths;
    private String token;
    private RegistErrorResult registerErrorResult;

    public String getAvatar() {
        return avatar;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getLang() {
        return lang;
    }

    public String getNickname() {
        return nickname;
    }

    public List<Oauths> getOauths() {
        return oauths;
    }

    public RegistErrorResult getRegisterErrorResult() {
        return registerErrorResult;
    }

    public String getToken() {
        return token;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public boolean isIs_password() {
        return is_password;
    }

    public boolean isIs_success() {
        return is_success;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setIs_password(boolean is_password) {
        this.is_password = is_password;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOauths(List<Oauths> oauths) {
        this.oauths = oauths;
    }

    public void setRegisterErrorResult(RegistErrorResult registerErrorResult) {
        this.registerErrorResult = registerErrorResult;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
