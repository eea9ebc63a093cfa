/*
 * A singleton holds one list of selections per key until it is taken. register refuses a key that
 * is already pending, returning false and keeping the earlier list. take removes and returns the
 * list, so a second take for the same key returns null.
 */
package app.session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingRequests {
    private static volatile PendingRequests instance;
    private Map<String, List<String>> pending = new HashMap<>();

    private PendingRequests() {
    }

    public static PendingRequests getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new PendingRequests();
                }
            }
        }
        return instance;
    }

    public boolean register(String key, List<String> selections) {
        if (pending.containsKey(key)) {
            return false;
        } else {
            pending.put(key, selections);
            return true;
        }
    }

    public List<String> take(String key) {
        if (pending.containsKey(key)) {
            List<String> selections = pending.get(key);
            pending.remove(key);
            return selections;
        } else {
            return null;
        }
    }
}
