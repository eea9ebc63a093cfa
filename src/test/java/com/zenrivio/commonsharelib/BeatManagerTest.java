package com.zenrivio.commonsharelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The heartbeat rule: a connection whose last beat is more than 20 s old is reported once as "300".
 * BeatManager reads System.currentTimeMillis(); instrumenting its package puts that on Robolectric's
 * clock, so the 20 s pass at once while its 2 s timer runs in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenrivio.commonsharelib")
public class BeatManagerTest {
    private final List<Object> published = new CopyOnWriteArrayList<>();
    private final BeatManager beat = BeatManager.getInstance();

    @After
    public void tearDown() {
        beat.openOrCloseBeatLister(false);
        beat.setBeatOberver(null);
    }

    /** Waits up to 3 s of real time (more than one 2 s tick of the check). */
    private void waitForTicks() throws InterruptedException {
        for (int i = 0; i < 30 && published.isEmpty(); i++) Thread.sleep(100);
    }

    @Test
    public void silenceBeyondTheLimitReports300OnceAndBeatsKeepItAlive() throws Exception {
        beat.setBeatOberver(new CustomObserver<>(published::add));
        beat.openOrCloseBeatLister(true);

        // Beats less than 20 s apart keep the connection.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        beat.addBeat();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        waitForTicks();
        assertTrue(published.isEmpty());
        assertFalse(beat.isBeatTimeout());

        // Silence past 20 s since the last beat: "300", once.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        waitForTicks();
        assertEquals("300", published.get(0));
        assertTrue(beat.isBeatTimeout());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        Thread.sleep(2500);
        assertEquals(1, published.size());
    }

    @Test
    public void closedCheckReportsNothing() throws Exception {
        beat.setBeatOberver(new CustomObserver<>(published::add));
        beat.openOrCloseBeatLister(true);
        beat.openOrCloseBeatLister(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        waitForTicks();
        assertTrue(published.isEmpty());
    }
}
