package welbezo.bean;

/**
 * Body of the unbind request: the service and the id of the bound account.
 */
public class OathLogin {
    private String service;
    private String oauth_id;

    public void setOauth_id(String oauth_id) {
        this.oauth_id = oauth_id;
    }

    public void setService(String service) {
        this.service = service;
    }
}
