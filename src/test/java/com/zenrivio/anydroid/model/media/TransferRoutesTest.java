package com.zenrivio.anydroid.model.media;

import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anydroid.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.anydroid.model.media.PhoneServer.Reply;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.connect.TransferRequestSender;
import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import model.TransferRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The phone-to-phone routes as the other phone calls them, through the app's own sending side
 * aimed at this phone's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class TransferRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    /** What the routes post for the screens that answer them. */
    public static class Posted {
        public final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(TransferAsk ask) {
            events.add(ask);
        }

        @Subscribe
        public void on(TransferAnswer answer) {
            events.add(answer);
        }
    }

    private static TransferRecord record(String groupId, String memberId, String path) {
        TransferRecord record = new TransferRecord();
        record.setGroupId(groupId);
        record.setMemberId(memberId);
        record.setPath(path);
        record.setName(new File(path).getName());
        record.setSend(1);
        record.setState(1);
        return record;
    }

    @Test
    public void askAndAnswerReachTheScreensThatAnswerThem() throws Exception {
        WifiConnectionData peer = new WifiConnectionData();
        peer.setDeviceId("phone-b");
        peer.setIp("127.0.0.1:9066");
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(peer);
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        try {
            TranferSelectFinishedEventMessage selection = new Gson().fromJson("{\"deviceId\":\"phone-b\",\"groupId\":\"g1\",\"totalCount\":1,"
                    + "\"totalSize\":9,\"fileType\":\"image\",\"downloadDatas\":[{\"name\":\"a.png\",\"path\":\"/private/a.png\","
                    + "\"url\":\"/sdcard/a.png?category=download\",\"memberId\":\"m1\",\"size\":9}]}", TranferSelectFinishedEventMessage.class);
            assertEquals(200, new TransferRequestSender().sendTransferAsk(selection));
            TransferAsk ask = (TransferAsk) posted.events.get(0);
            assertEquals("g1", ask.getGroupId());
            assertEquals("m1", ask.getDownloadDatas().get(0).getMemberId());
            // The sender's own paths stay on the sender.
            assertNull(ask.getDownloadDatas().get(0).getPath());

            TransferAnswer refusal = new TransferAnswer();
            refusal.setGroupId("g1");
            refusal.setAllow(false);
            CountDownLatch answered = new CountDownLatch(1);
            int[] code = new int[1];
            new TransferRequestSender().answerTransfer("127.0.0.1:9066", refusal, c -> {
                code[0] = c;
                answered.countDown();
            });
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            assertEquals(200, code[0]);
            TransferAnswer answer = (TransferAnswer) posted.events.get(1);
            assertEquals("g1", answer.getGroupId());
            assertFalse(answer.isAllow());
        } finally {
            EventBus.getDefault().unregister(posted);
        }

        // A body that is no ask is refused in the reply.
        assertEquals(400, JsonParser.parseString(post("/transferask", "not json").text()).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void groupTaskCancelAndRetry() throws Exception {
        JsonObject group = JsonParser.parseString(post("/getgrouptask", "{\"groupId\":\"g2\",\"wifiConnectionData\":{\"deviceId\":\"phone-b\",\"ip\":\"127.0.0.1:9066\"}}").text()).getAsJsonObject();
        assertEquals("g2", group.get("groupId").getAsString());
        assertTrue(group.has("wifiConnectionData"));

        assertEquals("{\"code\":200,\"msg\":\"OK\"}", post("/transfercancel", "{\"groupId\":\"g2\",\"memberIds\":[\"m9\"],\"send\":true}").text());

        assertEquals(400, post("/transferretry", "{\"memberId\":\"m3\",\"deviceId\":\"nobody\"}").code);
        assertEquals(404, post("/transferretry", "{\"memberId\":\"m3\",\"ip\":\"127.0.0.1:9066\"}").code);
        DatabaseGateway.getInstance().insert(new TransferHistoryDao(), record("g3", "m3", file("Received/r.bin", "r").getPath()));
        assertEquals("{\"code\":200,\"msg\":\"OK\"}", post("/transferretry", "{\"memberId\":\"m3\",\"ip\":\"127.0.0.1:9066\"}").text());
    }

    @Test
    public void anotherPhoneDownloadsOnlyWhatItWasOfferedWithProgress() throws Exception {
        File offered = file("Offer/o.bin", bytes(100));
        DatabaseGateway.getInstance().insert(new TransferHistoryDao(), record("g4", "m4", offered.getPath()));

        ProgressLog log = new ProgressLog().start();
        try {
            Reply reply = get(offered.getPath() + "?category=download", "memberId", "m4", "groupid", "g4");
            assertEquals(200, reply.code);
            assertArrayEquals(bytes(100), reply.body);
            assertEquals("running 100 m4 " + offered.getPath(), log.events.get(log.events.size() - 1));
        } finally {
            log.stop();
        }

        // A task the sender no longer has is refused.
        assertEquals(400, get(offered.getPath() + "?category=download", "memberId", "m5", "groupid", "g4").code);
    }
}
