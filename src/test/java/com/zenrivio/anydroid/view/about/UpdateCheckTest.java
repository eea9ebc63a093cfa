package com.zenrivio.anydroid.view.about;

import static com.zenrivio.anydroid.view.about.VersionServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrivio.anydroid.stub.version.VersionServer;
import com.zenrivio.anydroid.view.dialog.NewVersionDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.update.UpdateReminder;

/** The automatic check for a newer version as the app starts (MainActivity and UpdateReminder). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final long TWO_DAYS = 2L * 24 * 60 * 60 * 1000;

    @Rule
    public VersionServerRule versions = new VersionServerRule();

    @Test
    public void theStartUpCheckRunsOncePerInterval() throws Exception {
        VersionServer server = versions.start("1.3.0");
        long before = System.currentTimeMillis();
        VersionServerRule.launch();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog));
        assertEquals(1, server.checks().size());
        assertTrue(VersionServerRule.lastCheck() >= before);

        ShadowDialog.reset();
        VersionServerRule.launch();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.checks().size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
    }

    @Test
    public void theCheckRunsAgainOnlyOnceTwoDaysHavePassed() throws Exception {
        VersionServer server = versions.start(VersionServerRule.APP_VERSION);
        long now = System.currentTimeMillis();
        VersionServerRule.lastCheckedAt(now - TWO_DAYS + 60_000);
        new UpdateReminder().checkForUpdate(RuntimeEnvironment.getApplication());
        Thread.sleep(300);
        assertEquals(0, server.checks().size());

        VersionServerRule.lastCheckedAt(now - TWO_DAYS - 60_000);
        new UpdateReminder().checkForUpdate(RuntimeEnvironment.getApplication());
        assertTrue(await(() -> server.checks().size() == 1));
        assertTrue(VersionServerRule.lastCheck() >= now);
    }

    @Test
    public void versionsCompareByTheirNumberedParts() {
        assertTrue(VersionServer.isNewer("1.10.0", "1.9.5"));
        assertTrue(VersionServer.isNewer("2.0.1", "2.0"));
        assertTrue(VersionServer.isNewer("1.0", "null"));
        assertFalse(VersionServer.isNewer("1.2.0", "1.2.0"));
        assertFalse(VersionServer.isNewer("2", "2.0.0"));
        assertFalse(VersionServer.isNewer("1.2.0", "1.3-beta"));
    }
}
