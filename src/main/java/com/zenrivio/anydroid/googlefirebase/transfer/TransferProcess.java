/*
 * Sends transfer events to Firebase under an event name the caller passes in. Each event carries
 * exactly what callers put into the shared static trackMap, which is then cleared for the next
 * transfer.
 */
package com.zenrivio.anydroid.googlefirebase.transfer;

import com.zenrivio.anydroid.googlefirebase.FirebaseClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransferProcess {
    public static Map<String,String> trackMap = new LinkedHashMap<>();

    /**
     * Has the same body as trackError and adds no result entry, so only the event name marks the
     * outcome. An empty map sends empty arrays.
     */
    public static void trackComplete(String TAG) {
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);

        FirebaseClient.send(TAG , keys , values);
        trackMap.clear();
    }

    public static void trackError(String TAG) {
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);

        FirebaseClient.send(TAG , keys , values);
        trackMap.clear();
    }
}
