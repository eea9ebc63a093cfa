package com.zenrivio.anydroid.view.transfer;

import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.ConnectEventMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.session.ConnectionState;
import com.zenrivio.commonsharelib.BeatManager;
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

/**
 * Flow B: a browser is connected; the Transfer tab opens the transfer screen, which shows what the
 * browser uploaded before (from the database) and an upload in progress, row by row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ClientWebTransferTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    @Test
    public void historyAndLiveUploadOfTheConnectedBrowser() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
        ConnectionState.getInstance().updateConnectState(new NotifyConnectData());
        // The connected tab runs an endless animation: frames are drawn only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Chrome connects, as the websocket server reports it.
        NotifyConnectData chrome = new NotifyConnectData();
        chrome.setConnect(true);
        chrome.setCode("201");
        chrome.setRemoteIp("127.0.0.1");
        ConnectEventMessage connected = new ConnectEventMessage();
        connected.setJsonMessage(JsonUtils.toJson2(chrome));
        EventBusSendMsg.post(connected);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConnectionState.getInstance().isConnected());

        String folder = UrlUtils.encodeUrl(file("Download/keep", "").getParentFile().getPath());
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

        // A second upload, held half way: its row shows the share received so far.
        int size = 600 * 1024;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9066/fileupload?sessionId=s1&size=" + size
                + "&parentId=" + folder).openConnection();
        c.setRequestMethod("POST");
        c.setReadTimeout(10000);
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(size);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setRequestProperty("filename", "live.bin");
        c.setRequestProperty("deviceid", "201");
        c.setRequestProperty("taskid", "T-live");
        OutputStream out = c.getOutputStream();
        out.write(bytes(size), 0, 300 * 1024);
        out.flush();
        runMainUntil(() -> row(list, "live.bin") != null);
        View live = row(list, "live.bin");
        assertEquals(View.VISIBLE, live.findViewById(R.id.progressBar).getVisibility());
        assertEquals("42%", ((TextView) live.findViewById(R.id.progress_text)).getText().toString());

        out.write(bytes(size), 300 * 1024, size - 300 * 1024);
        out.close();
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
        assertTrue(new File(file("Download/keep", "").getParentFile(), "live.bin").length() == size);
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
        assertTrue(!first.equals(other));
        // Without a member id only the object itself matches.
        assertTrue(!new ProgressData().equals(new ProgressData()));
    }

    private static View row(RecyclerView list, String fileName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null && fileName.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void runMainUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // The browser's page keeps its websocket alive meanwhile.
            BeatManager.getInstance().addBeat();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }
}
