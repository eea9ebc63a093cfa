package com.zenrivio.anydroid.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.session.AppNetwork;
import app.util2.JsonUtils;
import app.util2.PrefsUtil;
import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.box.BoxApi;
import misavik.dropbox.DropboxApi;
import misavik.googledrive.GoogleDriveApi;
import misavik.onedrive.OnedriveApi;
import misavik.pcloud.PcloudApi;

/**
 * The drive accounts the user added (prefs "cloud_users") and how one is added: Google Drive and
 * OneDrive through AppAuth (the reply comes to onActivityResult with a request code above 10000),
 * Dropbox, pCloud and Box through the browser, whose redirect reaches the phone's own server (the
 * token routes of CloudModel). The authorize addresses are settings.
 */
public class CloudAuth2Manager {
    private static final String TAG = CloudAuth2Manager.class.getName();
    private static final String KEY_USERS = "cloud_users";
    static final int RC_GOOGLE = 10001;
    static final int RC_ONEDRIVE = 10002;

    public static String dropboxAuthorizeUrl = "https://www.dropbox.com/oauth2/authorize";
    public static String pcloudAuthorizeUrl = "https://my.pcloud.com/oauth2/authorize";
    public static String boxAuthorizeUrl = "https://account.box.com/api/oauth2/authorize";
    public static String googleAuthorizeUrl = "https://accounts.google.com/o/oauth2/v2/auth";
    public static String onedriveAuthorizeUrl = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";
    /** AppAuth's redirect, received by its RedirectUriReceiverActivity. */
    public static String appAuthRedirect = "com.zenrivio.anydroid:/oauth2redirect";

    private static volatile CloudAuth2Manager instance;

    private CloudAuth2Manager() {
    }

    public static CloudAuth2Manager getInstance() {
        if (instance == null) {
            synchronized (CloudAuth2Manager.class) {
                if (instance == null) {
                    instance = new CloudAuth2Manager();
                }
            }
        }
        return instance;
    }

    /** The redirect the drives send the browser to: a route of the phone's own server. */
    public static String redirectUri(String route) {
        return "http://127.0.0.1:" + AppNetwork.getInstance().getPort() + "/" + route;
    }

    public synchronized List<CloudUser> getUsers() {
        List<CloudUser> users = JsonUtils.fromJsonList(PrefsUtil.getString(MainApplication.getAppContext(), KEY_USERS), CloudUser.class);
        return users == null ? new ArrayList<>() : users;
    }

    /** An account already stored (same drive and account) is replaced. */
    public synchronized void addOrUpdate(CloudUser user) {
        List<CloudUser> users = getUsers();
        int index = indexOf(users, user);
        if (index >= 0) {
            users.set(index, user);
        } else {
            users.add(user);
        }
        save(users);
    }

    public synchronized void remove(CloudUser user) {
        List<CloudUser> users = getUsers();
        int index = indexOf(users, user);
        if (index >= 0) {
            users.remove(index);
            save(users);
        }
    }

    /**
     * Called when a drive's token was refreshed: the stored account that held refreshToken keeps
     * the new tokens.
     */
    public synchronized void updateAuth(String refreshToken, CloudUserAuth auth) {
        List<CloudUser> users = getUsers();
        for (CloudUser user : users) {
            CloudUserAuth stored = user.getCloudUserAuth();
            if (stored != null && auth.getCloudTag().equals(stored.getCloudTag()) && refreshToken.equals(stored.getRefershToken())) {
                user.setCloudUserAuth(auth);
                save(users);
                return;
            }
        }
    }

    private static int indexOf(List<CloudUser> users, CloudUser user) {
        for (int i = 0; i < users.size(); i++) {
            CloudUser u = users.get(i);
            if (u.getCloudUserInfo().getCloudTag().equals(user.getCloudUserInfo().getCloudTag())
                    && u.getCloudUserInfo().getUserAccount().equals(user.getCloudUserInfo().getUserAccount())) {
                return i;
            }
        }
        return -1;
    }

    private static void save(List<CloudUser> users) {
        PrefsUtil.put(MainApplication.getAppContext(), KEY_USERS, JsonUtils.toJson(users));
    }

    public void auth(String cloudTag, Fragment fragment) {
        Intent intent = authIntent(cloudTag, fragment.requireContext());
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode(cloudTag));
        }
    }

    public void auth(String cloudTag, Activity activity) {
        Intent intent = authIntent(cloudTag, activity);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode(cloudTag));
        }
    }

    private static int requestCode(String cloudTag) {
        return "onedrive".equals(cloudTag) ? RC_ONEDRIVE : RC_GOOGLE;
    }

    /** The AppAuth intent for Google Drive and OneDrive; for the others the browser is opened and null returned. */
    private Intent authIntent(String cloudTag, Context context) {
        String url;
        switch (cloudTag) {
            case "googledrive":
                return new AuthorizationService(context, appAuthConfiguration()).getAuthorizationRequestIntent(
                        appAuthRequest(googleAuthorizeUrl, GoogleDriveApi.tokenUrl, GoogleDriveApi.clientId, "https://www.googleapis.com/auth/drive"));
            case "onedrive":
                return new AuthorizationService(context, appAuthConfiguration()).getAuthorizationRequestIntent(
                        appAuthRequest(onedriveAuthorizeUrl, OnedriveApi.tokenUrl, OnedriveApi.clientId, "Files.ReadWrite.All User.Read offline_access"));
            case "dropbox":
                url = dropboxAuthorizeUrl + "?token_access_type=offline&client_id=" + DropboxApi.clientId;
                url += "&redirect_uri=" + Uri.encode(redirectUri("auth2code"));
                break;
            case "pcloud":
                url = pcloudAuthorizeUrl + "?client_id=" + PcloudApi.clientId + "&redirect_uri=" + Uri.encode(redirectUri("pcloudauth2code"));
                break;
            case "box":
                url = boxAuthorizeUrl + "?client_id=" + BoxApi.clientId + "&redirect_uri=" + Uri.encode(redirectUri("boxauth2code"));
                break;
            default:
                // iCloud Drive has no sign-in the tree knows.
                LogMessagerUtil.logERROR(TAG, "no sign-in for " + cloudTag);
                return null;
        }
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "&response_type=code"));
        browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browser);
        return null;
    }

    private static AuthorizationRequest appAuthRequest(String authorizeUrl, String tokenUrl, String clientId, String scope) {
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(Uri.parse(authorizeUrl), Uri.parse(tokenUrl));
        return new AuthorizationRequest.Builder(configuration, clientId, ResponseTypeValues.CODE, Uri.parse(appAuthRedirect))
                .setScope(scope).build();
    }

    /** The token endpoints are settings and may be plain http (the drives' stand-in). */
    private static AppAuthConfiguration appAuthConfiguration() {
        return new AppAuthConfiguration.Builder()
                .setConnectionBuilder(uri -> (HttpURLConnection) new URL(uri.toString()).openConnection())
                .build();
    }

    /**
     * Trades the AppAuth reply's code for tokens; the consumer gets the account's auth, or null when
     * the reply or the exchange failed.
     */
    public void exchangeAuthorizationCode(Context context, int requestCode, Intent data, IConsumer<CloudUserAuth> consumer) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
        if (response == null) {
            consumer.accept(null);
            return;
        }
        AuthorizationService service = new AuthorizationService(context, appAuthConfiguration());
        service.performTokenRequest(response.createTokenExchangeRequest(), (tokenResponse, ex) -> {
            service.dispose();
            if (tokenResponse == null) {
                LogMessagerUtil.logERROR(TAG, "token exchange failed:" + (ex == null ? "" : ex.getMessage()));
                consumer.accept(null);
                return;
            }
            CloudUserAuth auth = new CloudUserAuth();
            auth.setCloudTag(requestCode == RC_ONEDRIVE ? "onedrive" : "googledrive");
            auth.setAccessToken(tokenResponse.accessToken);
            auth.setRefershToken(tokenResponse.refreshToken == null ? "" : tokenResponse.refreshToken);
            consumer.accept(auth);
        });
    }
}
