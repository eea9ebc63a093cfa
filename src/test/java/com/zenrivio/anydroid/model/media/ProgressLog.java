package com.zenrivio.anydroid.model.media;

import com.zenrivio.protocol.ProgressData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Records the transfer progress the app posts for its progress screens, as "state size member
 * path" lines (the app reuses one ProgressData per transfer, so each post is copied out).
 */
public class ProgressLog {
    public final List<String> events = new CopyOnWriteArrayList<>();

    public ProgressLog start() {
        EventBus.getDefault().register(this);
        return this;
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onProgress(ProgressData p) {
        events.add(p.getTaskEnum() + " " + p.getCurrentSize() + " " + p.getMemberId() + " " + p.getPath());
    }
}
