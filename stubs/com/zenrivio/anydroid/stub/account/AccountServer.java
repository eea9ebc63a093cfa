// Stand-in for the account server (the addresses in welbezo.basicmodel.UrlConfig): a small HTTP server on
// loopback that keeps real accounts in memory and answers each account call with 200, 401 (unknown or
// expired token) or 422 ({"errors":{field:[message]}}). Passwords arrive already encrypted by
// security.PasswordUtils and are stored and compared as they arrive. Mails it would send (activation,
// password reset) are kept in a list instead.
package com.zenrivio.anydroid.stub.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenrivio.anydroid.stub.signin.SignInService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class AccountServer extends NanoHTTPD {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MAX_AVATAR = 2 * 1024 * 1024;
    private static final Response.IStatus UNPROCESSABLE = new Response.IStatus() {
        @Override
        public String getDescription() {
            return "422 Unprocessable Entity";
        }

        @Override
        public int getRequestStatus() {
            return 422;
        }
    };

    private static final class Oauth {
        String service;
        String oauth_id;

        Oauth(String service, String oauthId) {
            this.service = service;
            this.oauth_id = oauthId;
        }
    }

    private static final class Account {
        final String uid = UUID.randomUUID().toString();
        final String createdAt = String.valueOf(System.currentTimeMillis() / 1000);
        String email;
        String password;
        String nickname;
        String lang = "en";
        String country;
        String avatar;
        boolean active;
        final List<Oauth> oauths = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<String> mails = new ArrayList<>();
    private final List<String> records = new ArrayList<>();

    /** Port 0 takes a free port; see getBaseUrl after start. */
    public AccountServer(int port) {
        super("127.0.0.1", port);
    }

    /** The base address to give welbezo.basicmodel.UrlConfig.setBaseUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/api";
    }

    /** Mails the server would have sent, as "activation:<email>" or "reset:<email>". */
    public synchronized List<String> sentMails() {
        return new ArrayList<>(mails);
    }

    /** Usage records received, as their JSON. */
    public synchronized List<String> records() {
        return new ArrayList<>(records);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Method method = session.getMethod();
        try {
            if (method == Method.GET && uri.startsWith("/api/avatars/")) {
                return avatar(uri.substring("/api/avatars/".length()));
            }
            if (method == Method.POST && uri.equals("/api/user/avatar")) {
                return uploadAvatar(session);
            }
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            JsonObject body = files.get("postData") == null ? new JsonObject()
                    : gson.fromJson(files.get("postData"), JsonObject.class);
            if (body == null) body = new JsonObject();
            synchronized (this) {
                switch (method + " " + uri) {
                    case "POST /api/auth/register":
                        return register(body);
                    case "POST /api/auth/login":
                        return login(body);
                    case "POST /api/auth/password/email":
                        return passwordReset(body);
                    case "POST /api/auth/oauth/bind":
                        return bind(body);
                    case "POST /api/record":
                        records.add(body.toString());
                        return json(Response.Status.OK, new JsonObject());
                    default:
                        break;
                }
                Account account = authenticated(session);
                if (account == null) {
                    return json(Response.Status.UNAUTHORIZED, message("Unauthenticated."));
                }
                switch (method + " " + uri) {
                    case "GET /api/user":
                        return json(Response.Status.OK, userInfo(account));
                    case "PATCH /api/user":
                        return updateUser(account, body);
                    case "PATCH /api/user/password":
                        return changePassword(account, body);
                    case "POST /api/user/email":
                        return changeEmail(account, body);
                    case "GET /api/user/activation":
                        mails.add("activation:" + account.email);
                        return json(Response.Status.OK, new JsonObject());
                    case "DELETE /api/user/oauth":
                        return unbind(account, body);
                    default:
                        return json(Response.Status.NOT_FOUND, message("Not found."));
                }
            }
        } catch (IOException | RuntimeException e) {
            return json(Response.Status.BAD_REQUEST, message("Bad request: " + e.getMessage()));
        }
    }

    private Response register(JsonObject body) {
        String email = string(body, "email");
        String password = string(body, "password");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error("email", "The email must be a valid email address.");
        }
        if (accounts.containsKey(key(email))) {
            return error("email", "The email has already been taken.");
        }
        if (password == null || password.isEmpty()) {
            return error("password", "The password field is required.");
        }
        if (!password.equals(string(body, "password_confirmation"))) {
            return error("password", "The password confirmation does not match.");
        }
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.nickname = email.substring(0, email.indexOf('@'));
        accounts.put(key(email), account);
        return json(Response.Status.OK, respData(account, issueToken(account)));
    }

    private Response login(JsonObject body) {
        String email = string(body, "email");
        Account account = email == null ? null : accounts.get(key(email));
        if (account == null || account.password == null || !account.password.equals(string(body, "password"))) {
            return error("email", "These credentials do not match our records.");
        }
        return json(Response.Status.OK, respData(account, issueToken(account)));
    }

    private Response passwordReset(JsonObject body) {
        String email = string(body, "email");
        Account account = email == null ? null : accounts.get(key(email));
        if (account == null) {
            return error("email", "We can't find a user with that email address.");
        }
        mails.add("reset:" + account.email);
        return json(Response.Status.OK, new JsonObject());
    }

    /**
     * Links the third-party account behind "token" to the account with "email": a new account is made
     * for an unknown email (with the password when one is given), an existing one needs its password.
     */
    private Response bind(JsonObject body) {
        SignInService.Account third = SignInService.verify(string(body, "token"));
        if (third == null || !third.service.equals(string(body, "service"))) {
            return json(Response.Status.UNAUTHORIZED, message("Invalid sign-in token."));
        }
        String email = string(body, "email");
        String password = string(body, "password");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error("email", "The email must be a valid email address.");
        }
        if (password != null && !password.equals(string(body, "password_confirmation"))) {
            return error("password", "The password confirmation does not match.");
        }
        Account account = accounts.get(key(email));
        if (account == null) {
            account = new Account();
            account.email = email;
            account.password = password;
            account.nickname = third.nickname;
            account.avatar = third.avatar;
            account.active = email.equalsIgnoreCase(third.email);
            accounts.put(key(email), account);
        } else if (password == null || !password.equals(account.password)) {
            return error("email", "The email has already been taken.");
        }
        removeOauths(account, third.service);
        account.oauths.add(new Oauth(third.service, third.id));
        return json(Response.Status.OK, respData(account, issueToken(account)));
    }

    private Response updateUser(Account account, JsonObject body) {
        if (body.has("nickname")) account.nickname = string(body, "nickname");
        if (body.has("country")) account.country = string(body, "country");
        if (body.has("avatar")) account.avatar = string(body, "avatar");
        if (body.has("lang")) account.lang = string(body, "lang");
        return json(Response.Status.OK, userInfo(account));
    }

    private Response changePassword(Account account, JsonObject body) {
        if (account.password != null && !account.password.equals(string(body, "password_old"))) {
            return error("auth", "Your email address or password is incorrect.");
        }
        String password = string(body, "password");
        if (password == null || !password.equals(string(body, "password_confirmation"))) {
            return error("password", "The password confirmation does not match.");
        }
        account.password = password;
        return json(Response.Status.OK, new JsonObject());
    }

    private Response changeEmail(Account account, JsonObject body) {
        String email = string(body, "email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error("email", "The email must be a valid email address.");
        }
        Account other = accounts.get(key(email));
        if (other != null && other != account) {
            return error("email", "The email has already been taken.");
        }
        accounts.remove(key(account.email));
        account.email = email;
        account.active = false;
        accounts.put(key(email), account);
        mails.add("activation:" + email);
        return json(Response.Status.OK, userInfo(account));
    }

    private Response unbind(Account account, JsonObject body) {
        String service = string(body, "service");
        String oauthId = string(body, "oauth_id");
        for (Oauth oauth : account.oauths) {
            if (oauth.service.equals(service) && oauth.oauth_id.equals(oauthId)) {
                account.oauths.remove(oauth);
                return json(Response.Status.OK, userInfo(account));
            }
        }
        return error("oauth", "No such linked account.");
    }

    /** The body is the raw image (at most 2 MiB); header "filename" holds the Base64 of the UTF-8 file name. */
    private Response uploadAvatar(IHTTPSession session) throws IOException {
        Account account;
        synchronized (this) {
            account = authenticated(session);
        }
        if (account == null) {
            return json(Response.Status.UNAUTHORIZED, message("Unauthenticated."));
        }
        String length = session.getHeaders().get("content-length");
        long size = length == null ? 0 : Long.parseLong(length.trim());
        if (size <= 0 || size > MAX_AVATAR) {
            return error("avatar", "The avatar must be an image of at most 2 MB.");
        }
        byte[] bytes = new byte[(int) size];
        InputStream in = session.getInputStream();
        for (int read = 0, n; read < bytes.length; read += n) {
            n = in.read(bytes, read, bytes.length - read);
            if (n < 0) throw new IOException("body cut short");
        }
        String fileName = session.getHeaders().get("filename");
        String name = fileName == null ? "" : new String(Base64.getDecoder().decode(fileName), StandardCharsets.UTF_8);
        int dot = name.lastIndexOf('.');
        String stored = UUID.randomUUID() + (dot >= 0 ? name.substring(dot).toLowerCase(Locale.US) : "");
        synchronized (this) {
            avatars.put(stored, bytes);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("url", getBaseUrl() + "/avatars/" + stored);
        return json(Response.Status.OK, reply);
    }

    private synchronized Response avatar(String name) {
        byte[] bytes = avatars.get(name);
        if (bytes == null) {
            return json(Response.Status.NOT_FOUND, message("Not found."));
        }
        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(bytes), bytes.length);
    }

    private Account authenticated(IHTTPSession session) {
        String header = session.getHeaders().get("authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        return tokens.get(header.substring("Bearer ".length()).trim());
    }

    private String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    private static void removeOauths(Account account, String service) {
        account.oauths.removeIf(oauth -> oauth.service.equals(service));
    }

    /** The profile as GET /user answers it (welbezo UserInfoRespData). */
    private JsonObject userInfo(Account account) {
        JsonObject o = new JsonObject();
        o.addProperty("nickname", account.nickname);
        o.addProperty("lang", account.lang);
        o.addProperty("avatar", account.avatar);
        o.addProperty("email", account.email);
        o.addProperty("country", account.country);
        o.addProperty("created_at", account.createdAt);
        o.addProperty("updated_at", account.createdAt);
        o.addProperty("is_active", account.active);
        o.addProperty("is_disable", false);
        o.addProperty("is_password", account.password != null);
        o.add("oauths", gson.toJsonTree(account.oauths));
        return o;
    }

    /** The login, register and bind answer (welbezo RespData): the profile plus uid and token. */
    private JsonObject respData(Account account, String token) {
        JsonObject o = userInfo(account);
        o.addProperty("uid", account.uid);
        o.addProperty("token", token);
        return o;
    }

    private Response error(String field, String text) {
        JsonObject errors = new JsonObject();
        errors.add(field, gson.toJsonTree(new String[]{text}));
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return json(UNPROCESSABLE, o);
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static Response json(Response.IStatus status, JsonObject o) {
        return newFixedLengthResponse(status, "application/json", o.toString());
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.US);
    }
}
