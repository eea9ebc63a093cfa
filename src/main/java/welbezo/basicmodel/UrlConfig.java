package welbezo.basicmodel;

/**
 * Addresses of the account server. They all hang off one base address, a setting that points at
 * this machine: the system property "welbezo.account.base" when set, else a loopback default.
 * setBaseUrl points them elsewhere (for example at a server started on another port).
 */
public class UrlConfig {
    public static final String DEFAULT_BASE = "http://127.0.0.1:8090/api";

    public static String loginUrl;
    public static String registerUrl;
    public static String getPassWordUrl;
    public static String bindingOauthUr2;
    public static String getUserInfoUrl;
    public static String modifyPasswordUrl;
    public static String modifEmailUrl;
    public static String activityAccountUrl;
    public static String unbindingUrl;
    public static String updataChangeAvatar;
    public static String uploadRecordUrl;

    static {
        setBaseUrl(System.getProperty("welbezo.account.base", DEFAULT_BASE));
    }

    public static synchronized void setBaseUrl(String base) {
        loginUrl = base + "/auth/login";
        registerUrl = base + "/auth/register";
        getPassWordUrl = base + "/auth/password/email";
        bindingOauthUr2 = base + "/auth/oauth/bind";
        getUserInfoUrl = base + "/user";
        modifyPasswordUrl = base + "/user/password";
        modifEmailUrl = base + "/user/email";
        activityAccountUrl = base + "/user/activation";
        unbindingUrl = base + "/user/oauth";
        updataChangeAvatar = base + "/user/avatar";
        uploadRecordUrl = base + "/record";
    }
}
