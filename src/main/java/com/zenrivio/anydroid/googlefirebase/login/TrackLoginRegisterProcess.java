/*
 * Sends login or registration outcomes to Firebase under an event name the caller passes in. Each
 * event is the shared static trackMap with result set to success, error or giveup.
 */
package com.zenrivio.anydroid.googlefirebase.login;

import com.zenrivio.anydroid.googlefirebase.FirebaseClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackLoginRegisterProcess {
    /**
     * Insertion order keeps the key and value arrays lined up, and putting result again keeps its
     * first position. Nothing here clears the map, so earlier entries are sent again on every
     * later call.
     */
    public static Map<String,String> trackMap = new LinkedHashMap<>();
    public static void trackComplete(String TAG) {
        trackMap.put("result" , "success");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);

        FirebaseClient.send(TAG , keys , values);
    }

    public static void trackError(String TAG) {
        trackMap.put("result" , "error");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);

        FirebaseClient.send(TAG , keys , values);
    }

    public static void trackGiveUp(String TAG) {
        trackMap.put("result" , "giveup");
        String[] keys = new String[trackMap.size()];
        String[] values = new String[trackMap.size()];
        trackMap.keySet().toArray(keys);
        trackMap.values().toArray(values);

        FirebaseClient.send(TAG , keys , values);
    }
}
