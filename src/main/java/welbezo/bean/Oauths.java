package welbezo.bean;

/**
 * One third-party account bound to the user, as the account server sends it.
 */
public class Oauths {
    private String service;
    private String oauth_id;

    public String getOauth_id() {
        return oauth_id;
    }

    public String getService() {
        return service;
    }
}
