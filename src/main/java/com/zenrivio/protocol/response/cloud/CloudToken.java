/*
 * Plain data holder for a cloud login result: an access token, a refresh token and a cloud tag,
 * each read and written through its own getter and setter with no checks on the values.
 */
package com.zenrivio.protocol.response.cloud;

public class CloudToken {
    private String access_token;
    private String refresh_token;

    private String cloudTag;
    public String getAccess_token() {
        return access_token;
    }

    public String getCloudTag() {
        return cloudTag;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
