// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics behind the app's FirebaseClient):
// the analytics service can't be had here, so each event is only written to the log with its parameters.
package com.zenrivio.anydroid.googlefirebase;

import log.Logger;

public class FirebaseClient {
    private static final String TAG = FirebaseClient.class.getName();

    private FirebaseClient() {
    }

    public static void send(String event) {
        Logger.info(TAG, "event " + event);
    }

    public static void send(String event, String key, String value) {
        send(event, new String[]{key}, new String[]{value});
    }

    public static void send(String event, String[] keys, String[] values) {
        StringBuilder sb = new StringBuilder("event ").append(event);
        for (int i = 0; i < keys.length && i < values.length; i++) {
            sb.append(' ').append(keys[i]).append('=').append(values[i]);
        }
        Logger.info(TAG, sb.toString());
    }
}
