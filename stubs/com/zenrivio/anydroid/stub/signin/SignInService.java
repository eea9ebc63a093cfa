// Stand-in for the Google and Facebook sign-in services: the user signs in with an email and a name
// (as when picking an account), the service answers through the app's GoogleSignListener or
// FacebookListener, and hands out the signed-in account with a token that the account server checks.
package com.zenrivio.anydroid.stub.signin;

import com.zenrivio.anydroid.loginlistener.FacebookListener;
import com.zenrivio.anydroid.loginlistener.GoogleSignListener;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInService {
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";

    /** One signed-in third-party account. The id is the same each time the same person signs in. */
    public static final class Account {
        public final String service;
        public final String id;
        public final String token;
        public final String nickname;
        public final String email;
        public final String avatar;

        Account(String service, String email, String nickname) {
            this.service = service;
            this.id = UUID.nameUUIDFromBytes((service + ":" + email).getBytes(StandardCharsets.UTF_8)).toString();
            this.token = UUID.randomUUID().toString();
            this.nickname = nickname;
            this.email = email;
            this.avatar = "";
        }
    }

    private static final Map<String, Account> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, Account> CURRENT = new ConcurrentHashMap<>();

    private SignInService() {
    }

    /** An empty email stands for a cancelled sign-in. */
    public static void googleSignIn(String email, String nickname, GoogleSignListener listener) {
        if (signIn(GOOGLE, email, nickname) != null) listener.googleLoginSuccess();
        else listener.googleLoginFail();
    }

    public static void googleSignOut(GoogleSignListener listener) {
        if (signOut(GOOGLE)) listener.googleLogoutSuccess();
        else listener.googleLogoutFail();
    }

    public static void facebookSignIn(String email, String nickname, FacebookListener listener) {
        if (signIn(FACEBOOK, email, nickname) != null) listener.facebookLoginSuccess();
        else listener.facebookLoginFail();
    }

    /** The account now signed in with the service, or null. */
    public static Account getAccount(String service) {
        return CURRENT.get(service);
    }

    /** The account a token was issued to, or null for a token this service never issued or has revoked. */
    public static Account verify(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    private static Account signIn(String service, String email, String nickname) {
        if (email == null || email.isEmpty()) return null;
        signOut(service);
        Account account = new Account(service, email, nickname);
        TOKENS.put(account.token, account);
        CURRENT.put(service, account);
        return account;
    }

    private static boolean signOut(String service) {
        Account account = CURRENT.remove(service);
        if (account == null) return false;
        TOKENS.remove(account.token);
        return true;
    }
}
