package com.zenrivio.anydroid.view.transfer;

import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.ConnectEventMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import app.transfer.db.TransferSessionDao;
import model.SessionRecord;
import model.TransferRecord;

import app.session.ConnectionState;
import app.util2.JsonUtils;
import app.util2.UrlUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Flow B: a browser is connected; the Transfer tab opens the transfer screen, which shows what the
 * browser uploaded before (from the database) and an upload in progress, row by row. When the
 * browser leaves, its upload in flight stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ClientWebTransferTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    private static final int SIZE = 600 * 1024;

    /** The app as it starts, then Chrome connects as the websocket server reports it. */
    private static MainActivity connectChrome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        ConnectionState.getInstance().updateConnectState(new NotifyConnectData());
        // The connected tab runs an endless animation: frames are drawn only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        NotifyConnectData chrome = new NotifyConnectData();
        chrome.setConnect(true);
        chrome.setCode("201");
        chrome.setRemoteIp("127.0.0.1");
        post(chrome);
        assertTrue(ConnectionState.getInstance().isConnected());
        return main;
    }

    private static void post(NotifyConnectData data) {
        ConnectEventMessage message = new ConnectEventMessage();
        message.setJsonMessage(JsonUtils.toJson(data));
        EventBusSendMsg.post(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File folder() throws IOException {
        return file("Download/keep", "").getParentFile();
    }

    /** Starts an upload as the connected client sends one and sends its first 300 KiB. */
    private static HttpURLConnection startUpload(String name, OutputStream[] out) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9066/fileupload?sessionId=s1&size=" + SIZE
                + "&parentId=" + UrlUtils.encodeUrl(folder().getPath())).openConnection();
        c.setRequestMethod("POST");
        c.setReadTimeout(10000);
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(SIZE);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setRequestProperty("filename", name);
        c.setRequestProperty("deviceid", "201");
        c.setRequestProperty("taskid", "T-" + name);
        out[0] = c.getOutputStream();
        out[0].write(bytes(SIZE), 0, 300 * 1024);
        out[0].flush();
        return c;
    }

    @Test
    public void historyAndLiveUploadOfTheConnectedBrowser() throws Exception {
        MainActivity main = connectChrome();
        String folder = UrlUtils.encodeUrl(folder().getPath());
        assertEquals(200, upload("/fileupload?sessionId=s1&size=5&parentId=" + folder, "before.txt", bytes(5)).code);

        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhoneTransferFragment) tab = f.getView();
        }
        tab.findViewById(R.id.device_select_icon).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ClientWebTransferActivity.class.getName(), opened.getComponent().getClassName());
        ClientWebTransferActivity screen = Robolectric.buildActivity(ClientWebTransferActivity.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.transfer_recycler);
        runMainUntil(() -> row(list, "before.txt") != null);
        assertEquals(View.VISIBLE, row(list, "before.txt").findViewById(R.id.open).getVisibility());

        // A second upload, held part way: its row shows the share received so far.
        OutputStream[] out = new OutputStream[1];
        HttpURLConnection c = startUpload("live.bin", out);
        runMainUntil(() -> row(list, "live.bin") != null);
        View live = row(list, "live.bin");
        assertEquals(View.VISIBLE, live.findViewById(R.id.progressBar).getVisibility());
        // At least one 256 KiB step of the 300 KiB sent so far (of 600 KiB) has been reported.
        String shown = ((TextView) live.findViewById(R.id.progress_text)).getText().toString();
        int percent = Integer.parseInt(shown.replace("%", ""));
        assertTrue(shown, percent >= 42 && percent <= 50);

        out[0].write(bytes(SIZE), 300 * 1024, SIZE - 300 * 1024);
        out[0].close();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        runMainUntil(() -> row(list, "live.bin") != null
                && row(list, "live.bin").findViewById(R.id.open).getVisibility() == View.VISIBLE);
        // The finished upload updated its own row: one row for it.
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null && "live.bin".contentEquals(name.getText())) rows++;
        }
        assertEquals(1, rows);
        assertEquals(SIZE, new File(folder(), "live.bin").length());
    }

    @Test
    public void theBrowserLeavingStopsItsUpload() throws Exception {
        connectChrome();
        OutputStream[] out = new OutputStream[1];
        HttpURLConnection c = startUpload("cut.bin", out);
        File partial = new File(folder(), "cut.bin");
        for (int i = 0; i < 100 && partial.length() < 256 * 1024; i++) Thread.sleep(50);

        NotifyConnectData left = new NotifyConnectData();
        left.setCode("300");
        post(left);
        assertFalse(ConnectionState.getInstance().isConnected());
        int code;
        try {
            out[0].write(bytes(SIZE), 300 * 1024, SIZE - 300 * 1024);
            out[0].close();
            code = c.getResponseCode();
        } catch (IOException closedByThePhone) {
            code = 403;
        }
        c.disconnect();
        assertEquals(403, code);
        assertFalse(partial.exists());
    }

    @Test
    public void clearingRemovesTheHistoryOfEveryGroupShown() throws Exception {
        MainActivity main = connectChrome();
        // Two earlier sessions with this browser, one file each.
        for (String group : new String[]{"gA", "gB"}) {
            SessionRecord session = new SessionRecord();
            session.setGroupId(group);
            session.setDeviceId("201");
            session.setTime(System.currentTimeMillis());
            DatabaseGateway.getInstance().insert(new TransferSessionDao(), session);
            TransferRecord record = new TransferRecord();
            record.setGroupId(group);
            record.setMemberId("m" + group);
            record.setName(group + ".txt");
            record.setPath(new File(folder(), group + ".txt").getPath());
            record.setState(5);
            DatabaseGateway.getInstance().insert(new TransferHistoryDao(), record);
        }
        Intent opened = new Intent(main, ClientWebTransferActivity.class).putExtra("deviceName", "Chrome").putExtra("deviceId", "201");
        ClientWebTransferActivity screen = Robolectric.buildActivity(ClientWebTransferActivity.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.transfer_recycler);
        // Each session shows a title row and its file.
        runMainUntil(() -> list.getAdapter().getItemCount() >= 4);

        screen.findViewById(R.id.more).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menus);
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        runMainUntil(() -> list.getAdapter().getItemCount() == 0);
        for (String group : new String[]{"gA", "gB"}) {
            List<?> left = DatabaseGateway.getInstance().query(new TransferHistoryDao(), null, null, "groupId", group);
            assertTrue(group, left == null || left.isEmpty());
        }
    }

    @Test
    public void eventsOfOneItemAreOneRow() {
        ProgressData first = new ProgressData();
        first.setMemberId("m1");
        ProgressData later = new ProgressData();
        later.setMemberId("m1");
        ProgressData other = new ProgressData();
        other.setMemberId("m2");
        assertEquals(first, later);
        assertEquals(first.hashCode(), later.hashCode());
        assertFalse(first.equals(other));
        // Without a member id only the object itself matches.
        assertFalse(new ProgressData().equals(new ProgressData()));
    }

    private static View row(RecyclerView list, String fileName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null && fileName.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void runMainUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // The browser's page keeps its websocket alive meanwhile.
            BeatManager.getInstance().addBeat();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }
}
