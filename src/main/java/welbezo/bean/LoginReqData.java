package welbezo.bean;

/**
 * Body of the login request.
 */
public class LoginReqData {
    private String email;
    private String password;
    private String product;

    public String getPassword() {
        return password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
