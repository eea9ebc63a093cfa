package welbezo.bean;

import java.util.List;

/**
 * Reply of a successful login or bind: the user's profile and token.
 */
public class RespData {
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

    public String getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLang() {
        return lang;
    }

    public String getLastname() {
        return lastname;
    }

    public String getNickname() {
        return nickname;
    }

    public List<Oauths> getOauths() {
        return oauths;
    }

    public String getPhone() {
        return phone;
    }

    public String getPost() {
        return post;
    }

    public String getRegion() {
        return region;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public boolean isIs_disable() {
        return is_disable;
    }

    public boolean isIs_password() {
        return is_password;
    }
}
