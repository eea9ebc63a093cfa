/*
 * Event wrapping a raw JSON string, posted non-sticky on the default EventBus.
 */
package com.zenrivio.anydroid.eventbus;

/**
 * 连接时传递的 JSON 消息
 */
public class ConnectEventMessage {

    private String jsonMessage;

    public String getJsonMessage() {
        return jsonMessage;
    }

    public void setJsonMessage(String jsonMessage) {
        this.jsonMessage = jsonMessage;
    }
}
