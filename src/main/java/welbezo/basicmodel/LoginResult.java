package welbezo.basicmodel;

import java.util.List;

import welbezo.bean.Oauths;

/**
 * Result of a login or bind, and the login state posted to the screens. Filled from RespData on
 * HTTP 200, from the error reply otherwise.
 */
public class LoginResult {
    private int httpCode;
    private boolean is_success;
    private String nickname;
    private String firstname;
    private String lastname;
    private String lang;
    private String avatar;
    private String email;
    private String phone;
    private String country;
    private String region;
    private String city;
    private String post;
    private String created_at;
    private String updated_at;
    private String uid;
    private boolean is_active;
    private boolean is_disable;
    private boolean is_password;
    private List<Oauths> oauths;
    private String token;
    // Raw body of a failed reply
    private String error;
    private RegistErrorResult loginErrorResult;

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

    public RegistErrorResult getLoginErrorResult() {
        return loginErrorResult;
    }

    public String getNickname() {
        return nickname;
    }

    public List<Oauths> getOauths() {
        return oauths;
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

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setIs_disable(boolean is_disable) {
        this.is_disable = is_disable;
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

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setLoginErrorResult(RegistErrorResult loginErrorResult) {
        this.loginErrorResult = loginErrorResult;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOauths(List<Oauths> oauths) {
        this.oauths = oauths;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
