package welbezo.basicmodel;

import java.util.List;

import welbezo.bean.Oauths;

/**
 * The user's profile as read from the account server, and the body of the profile and recovery
 * requests. Only the profile fields go into the JSON: the result fields are transient, and unset
 * profile fields stay null so that Gson leaves them out of a partial update.
 */
public class UserInfoData {
    private transient int code;
    private transient boolean is_success;
    // Raw body of a failed reply
    private transient String error;
    private transient UserInfoErrorResult userInfoErrorResult;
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
    private Boolean is_active;
    private Boolean is_disable;
    private Boolean is_password;
    private List<Oauths> oauths;

    public String getAvatar() {
        return avatar;
    }

    public int getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public boolean getIs_active() {
        return is_active != null && is_active;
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

    public UserInfoErrorResult getUserInfoErrorResult() {
        return userInfoErrorResult;
    }

    public boolean isIs_password() {
        return is_password != null && is_password;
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

    public void setCode(int code) {
        this.code = code;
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

    public void setIs_active(Boolean is_active) {
        this.is_active = is_active;
    }

    public void setIs_disable(Boolean is_disable) {
        this.is_disable = is_disable;
    }

    public void setIs_password(Boolean is_password) {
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

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUserInfoErrorResult(UserInfoErrorResult userInfoErrorResult) {
        this.userInfoErrorResult = userInfoErrorResult;
    }
}
