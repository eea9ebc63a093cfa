/*
 * Reports the outcome of adding a cloud drive to Firebase as clouddriver_add_driver. It sends
 * whatever callers put into the shared static trackMap, plus a result entry of 1 for success or 0
 * for error.
 */
package com.zenrivio.anydroid.googlefirebase.cloud;

import com.zenrivio.anydroid.googlefirebase.FirebaseClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackCloudAdd {
    /**
     * A LinkedHashMap keeps the key and value arrays aligned index by index. Nothing here clears
     * it, so its entries carry into every later report.
     */
    public static Map<String, String> trackMap = new LinkedHashMap<>();

    public static void trackError() {
        trackMap.put("result", "0");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);

        FirebaseClient.send("clouddriver_add_driver", keys, values);
    }

    public static void trackComplete() {
        trackMap.put("result", "1");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);

        FirebaseClient.send("clouddriver_add_driver", keys, values);
    }
}
