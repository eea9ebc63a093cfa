package logging;

import log.Logger;

/**
 * Reports that the http or websocket server has started listening.
 */
public class ServiceStartNotifier {
    private static final String TAG = ServiceStartNotifier.class.getName();

    public void httpStarted() {
        Logger.info(TAG, "http service started");
    }

    public void websocketStarted() {
        Logger.info(TAG, "websocket service started");
    }
}
