/*
 * Reports an initiated connection to Firebase as connect_initiative_connect. It sends the shared
 * static trackMap, which callers fill, plus a result entry.
 */
package com.zenrivio.anydroid.googlefirebase.connect;

import com.zenrivio.anydroid.googlefirebase.FirebaseClient;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackInitiativeProcess {
    public static Map<String, String> trackMap = new LinkedHashMap<>();

    public static void trackComplete() {
        trackMap.put("result", "success");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);

        FirebaseClient.send("connect_initiative_connect", keys, values);
    }

    /**
     * The error code becomes the result value, and a message is added only when it is non-empty.
     * The event is sent only when the map holds more than two entries, so a map with just result
     * and message (size 2) is dropped. The map is cleared either way, whereas trackComplete leaves
     * it intact.
     */
    public static void trackError(String errorCode, String errorMessage) {
        trackMap.put("result", errorCode);
        if (!TextUtils.isEmpty(errorMessage)) {
            trackMap.put("message", errorMessage);
        }
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);
        if (trackMap.size() > 2) {
            FirebaseClient.send("connect_initiative_connect", keys, values);
        }
        trackMap.clear();
    }
}
