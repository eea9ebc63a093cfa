package welbezo.bean;

/**
 * Body of the register, bind, password and email requests. Each request sets only its own
 * fields; unset (null) fields are left out of the JSON.
 */
public class RegisterReqData {
    private String email;
    private String password;
    private String password_confirmation;
    private String password_old;
    // Third-party service and its token, for binding
    private String service;
    private String token;
    private String product;

    public String getPassword() {
        return password;
    }

    public String getPassword_confirmation() {
        return password_confirmation;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPassword_confirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }

    public void setPassword_old(String password_old) {
        this.password_old = password_old;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
