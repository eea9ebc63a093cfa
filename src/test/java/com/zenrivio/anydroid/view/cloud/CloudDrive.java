package com.zenrivio.anydroid.view.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.cloud.CloudAuth2Manager;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.dropbox.DropboxApi;
import misavik.standin.CloudDriveStandIn;

/**
 * The drives' stand-in on a loopback port for the cloud screens' tests, with Dropbox's addresses
 * pointing at it; plus the steps the tests share (wait on the main looper, tap a list row).
 */
public class CloudDrive extends ExternalResource {
    private final TemporaryFolder tmp = new TemporaryFolder();
    public CloudDriveStandIn drive;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        drive = new CloudDriveStandIn(tmp.newFolder("drive"));
        drive.start();
        DropboxApi.apiBase = drive.base() + "/dropbox/2";
        DropboxApi.contentBase = drive.base() + "/dropbox/2";
        DropboxApi.tokenUrl = drive.base() + "/oauth2/token";
    }

    @Override
    protected void after() {
        drive.stop();
        tmp.delete();
    }

    /** The drive's token reply for the account's sign-in code, as the token routes get it. */
    public static JsonObject token(String account) throws Exception {
        HttpRequestData req = new HttpRequestData();
        req.setUrl(DropboxApi.tokenUrl);
        req.setBody("client_id=x&client_secret=y&code=" + account + "&grant_type=authorization_code");
        return JsonParser.parseString(HttpClient.getInstance().postFromUrl(req).getBody()).getAsJsonObject();
    }

    /** A Dropbox account signed in and stored, as the add-drive flow leaves it. */
    public CloudUser addAccount(String account) throws Exception {
        JsonObject t = token(account);
        CloudUserAuth auth = new CloudUserAuth();
        auth.setCloudTag("dropbox");
        auth.setAccessToken(t.get("access_token").getAsString());
        auth.setRefershToken(t.get("refresh_token").getAsString());
        AtomicReference<CloudUser> user = new AtomicReference<>();
        CloudClientManager.getInstance().cloudUser(auth, user::set);
        await(() -> user.get() != null, "the account's user");
        CloudAuth2Manager.getInstance().addOrUpdate(user.get());
        return user.get();
    }

    /** A file in the account's drive folder. */
    public File put(String account, String path, String content) throws Exception {
        File f = new File(drive.accountDir(account), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    public File file(String account, String path) {
        return new File(drive.accountDir(account), path);
    }

    public File newFolder(String name) throws Exception {
        return tmp.newFolder(name);
    }

    /** Turns the main looper (where the drive calls answer) until cond holds, at most 10 s. */
    public static void await(BooleanSupplier cond, String what) {
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, cond.getAsBoolean());
    }

    /** A finger tap on the row at position, as RecyclerItemClickListener sees it. */
    public static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
