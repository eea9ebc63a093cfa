package com.zenrivio.commonsharelib;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Tells running transfers whether they may go on: go(id) is false once id was cancelled. */
public class RegisterCenter {
    private static final RegisterCenter INSTANCE = new RegisterCenter();
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<>());

    public static RegisterCenter getInstance() {
        return INSTANCE;
    }

    public boolean go(String id) {
        return id == null || !cancelled.contains(id);
    }

    public void cancel(String id) {
        cancelled.add(id);
    }

    public void resume(String id) {
        cancelled.remove(id);
    }
}
