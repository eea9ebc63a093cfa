/*
 * Detects a lost heartbeat. openOrCloseBeatLister(true) stamps the current time and starts a Timer
 * that checks every 2 seconds, and addBeat refreshes the stamp on each message. If more than 20
 * seconds pass without a beat, the task sets beatTimeout, stops the timer and publishes "300" to
 * the beat observer. The flag stays set until the next open, and WebsocketClient reads it to stop
 * reconnecting.
 */
package com.zenrivio.commonsharelib;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳检测
 */
public class BeatManager {
    private volatile long latelyTicks;
    private volatile boolean beatTimeout = false;
    private Timer timer = null;
    private CustomObserver beatOberver;

    private static volatile BeatManager instance = null;

    public static BeatManager getInstance() {
        if (instance == null) {
            synchronized (BeatManager.class) {
                if (instance == null) {
                    instance = new BeatManager();
                }
            }
        }

        return instance;
    }

    private BeatManager() {
    }

    public boolean isBeatTimeout() {
        return this.beatTimeout;
    }

    private synchronized void open() {
        beatTimeout = false;
        // Only one timer may run, so an existing one is cancelled before the new one is scheduled.
        if (timer != null) {
            close();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Example: with the last beat at 1000 ms, a check at 22000 ms gives 21000 >
                    // 20000 and times out; cancelling from inside the task makes this the timer's
                    // last run.
                    if (System.currentTimeMillis() - latelyTicks > 20000L) {
                        beatTimeout = true;
                        close();
                        if (beatOberver != null)
                            beatOberver.pulish("300");
                    }
                } catch (Exception ex) {
                    System.out.println("websocket heart beat ex:" + ex.getMessage());
                }
            }
        }, 0L, 2000L);
    }

    private synchronized void close() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 开启或关闭心跳检测
     */
    public void openOrCloseBeatLister(boolean isOpen) {
        if (isOpen) {
            // The time is stamped before open because the first check runs at once, with no delay;
            // a stale or zero stamp would time out immediately.
            this.latelyTicks = System.currentTimeMillis();
            open();
        } else {
            close();
        }
    }

    /**
     * 添加心跳
     */
    public void addBeat() {
        this.latelyTicks = System.currentTimeMillis();
    }

    public void setBeatOberver(CustomObserver beatOberver) {
        this.beatOberver = beatOberver;
    }
}
