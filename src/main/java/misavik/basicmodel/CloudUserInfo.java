package misavik.basicmodel;

public class CloudUserInfo {
    private String cloudTag;
    private String userAccount;
    private String userName;

    public String getCloudTag() { return cloudTag; }
    public void setCloudTag(String cloudTag) { this.cloudTag = cloudTag; }
    public String getUserAccount() { return userAccount; }
    public void setUserAccount(String userAccount) { this.userAccount = userAccount; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
