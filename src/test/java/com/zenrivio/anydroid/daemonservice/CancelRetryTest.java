package com.zenrivio.anydroid.daemonservice;

import com.zenrivio.anydroid.KeptJobs;

import static com.zenrivio.anydroid.model.media.PhoneServer.bytes;
import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.protocol.request.transfer.TransferRetryData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import model.TransferRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Flow I on the receiving phone: the sender cancels the group; a failed file is retried from where it stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = KeptJobs.class)
public class CancelRetryTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    private static TransferRecord received(String groupId, String memberId, File path, long size, int state, String url) {
        TransferRecord record = new TransferRecord();
        record.setGroupId(groupId);
        record.setMemberId(memberId);
        record.setPath(path.getPath());
        record.setName(path.getName());
        record.setSize(size);
        record.setSend(0);
        record.setState(state);
        record.setDownloadUrl(url);
        DatabaseGateway.getInstance().insert(new TransferHistoryDao(), record);
        return record;
    }

    private static int state(String memberId) {
        return ((TransferRecord) DatabaseGateway.getInstance().queryOne(new TransferHistoryDao(), "memberId", memberId)).getState();
    }

    @Test
    public void theSendersCancelStopsTheGroupAndRemovesOnlyThePartlyReceivedFile() throws Exception {
        File partial = file("Received/p.bin.mP", bytes(40));
        File done = file("Received/d.bin", bytes(100));
        received("gC", "mP", partial, 100, 1, "/x");
        received("gC", "mD", done, 100, 5, "/y");

        // The sending phone cancels the whole group (it was the sender: send=true).
        assertEquals("{\"code\":200,\"msg\":\"OK\"}", post("/transfercancel", "{\"groupId\":\"gC\",\"send\":true}").text());
        for (int i = 0; i < 100 && state("mP") != 4; i++) Thread.sleep(100);
        assertEquals(4, state("mP"));
        assertEquals(5, state("mD"));
        assertFalse(partial.exists());
        assertTrue(done.exists());

        // A cancel naming members, one without a history row: the others are still cancelled.
        File partial2 = file("Received/q.bin.mQ", bytes(40));
        received("gC", "mQ", partial2, 100, 1, "/z");
        assertEquals("{\"code\":200,\"msg\":\"OK\"}",
                post("/transfercancel", "{\"groupId\":\"gC\",\"send\":true,\"memberIds\":[\"mGone\",\"mQ\"]}").text());
        for (int i = 0; i < 100 && state("mQ") != 4; i++) Thread.sleep(100);
        assertEquals(4, state("mQ"));
        assertFalse(partial2.exists());
    }

    @Test
    public void aFailedFileIsRetriedFromTheByteItStoppedAt() throws Exception {
        KeptJobs.work.clear();
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "phone-a");
        File offered = file("Offer/r.bin", bytes(3000));
        File partial = file("Received/r.bin.mR", Arrays.copyOf(bytes(3000), 1000));
        received("gR", "mR", partial, 3000, 3, offered.getPath() + "?category=download");

        TransferRetryData retry = new TransferRetryData();
        retry.setMemberId("mR");
        retry.setIp("127.0.0.1:9066");
        retry.setDeviceId("phone-b");
        retry.setTaskCategory("other");
        assertEquals(0, PhoneTransferService.retryTransfer(retry));
        assertEquals(1, KeptJobs.work.size());
        PhoneTransferService service = Robolectric.buildService(PhoneTransferService.class).create().get();
        service.onHandleWork(KeptJobs.work.get(0).getIntent());

        // The rest is asked for with Range and appended: the file is whole, not doubled.
        File saved = new File(partial.getParent(), "r.bin");
        for (int i = 0; i < 100 && !saved.exists(); i++) Thread.sleep(100);
        assertArrayEquals(bytes(3000), Files.readAllBytes(saved.toPath()));
    }
}
