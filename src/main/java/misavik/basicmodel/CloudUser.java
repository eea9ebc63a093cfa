package misavik.basicmodel;

public class CloudUser {
    private CloudUserAuth cloudUserAuth;
    private CloudUserInfo cloudUserInfo;

    public CloudUserAuth getCloudUserAuth() { return cloudUserAuth; }
    public void setCloudUserAuth(CloudUserAuth cloudUserAuth) { this.cloudUserAuth = cloudUserAuth; }
    public CloudUserInfo getCloudUserInfo() { return cloudUserInfo; }
    public void setCloudUserInfo(CloudUserInfo cloudUserInfo) { this.cloudUserInfo = cloudUserInfo; }
}
