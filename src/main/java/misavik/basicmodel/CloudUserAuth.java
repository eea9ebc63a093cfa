package misavik.basicmodel;

/** A drive account's tokens; serialised with Gson into prefs, tables and URLs. */
public class CloudUserAuth {
    private String cloudTag;
    private String accessToken;
    private String refershToken;

    public String getCloudTag() { return cloudTag; }
    public void setCloudTag(String cloudTag) { this.cloudTag = cloudTag; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getRefershToken() { return refershToken; }
    public void setRefershToken(String refershToken) { this.refershToken = refershToken; }
}
