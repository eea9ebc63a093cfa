/*
 * Hands trust decisions for devices from one thread to another, keyed by device id, in a
 * synchronized map. requst records the placeholder "ignore". change overwrites only ids that are
 * already recorded. go blocks until the value is no longer "ignore", removes the entry and returns
 * the value.
 */
package com.zenrivio.anydroid.model.connection;

import com.zenrivio.anydroid.eventbus.EventBusSendMsg;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrustDevice {
    private Map<String, String> requestTrustDevices = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Unrecorded ids are ignored, so a decision can only land after requst.
     */
    public void change(String id, String value) {
        if (requestTrustDevices.containsKey(id)) {
            requestTrustDevices.put(id, value);
        }
    }

    public String go(String id) {
        String value  = requestTrustDevices.get(id);
        // An id that was never recorded reads as null, which is not "ignore", so go returns null
        // at once.
        if (!"ignore".equals(value)) {
            requestTrustDevices.remove(id);
            return value;
        }

        // poll for a decision, 200 times every 200 ms
        for (int i = 0; i < 200; i++) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }

            value = requestTrustDevices.get(id);
            if (!"ignore".equals(value)) {
                requestTrustDevices.remove(id);
                return value;
            }
        }

        // On timeout the entry stays in the map, still "ignore", so requsting keeps reporting true
        // for that id.
        EventBusSendMsg.post(new WaitTrustTimeOut(id));

        return "refuse";
    }

    public void requst(String id) {
        requestTrustDevices.put(id, "ignore");
    }

    public boolean requsting(String id) {
        return requestTrustDevices.containsKey(id);
    }

}
