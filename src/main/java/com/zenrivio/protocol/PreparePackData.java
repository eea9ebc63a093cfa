package com.zenrivio.protocol;

/**
 * Reply to a pre-pack request: the session id that the following pack request uses.
 */
public class PreparePackData {
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
