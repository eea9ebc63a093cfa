package request;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;

import download.OkHttpManager;

import java.io.IOException;

import app.util2.JsonUtils;
import app.util2.UrlUtils;

import rx.RxHelper;

/**
 * Sends connection requests to another phone: POST /checkconnect with the connection data, whose
 * operation tells the peer what to do (popcheckView, closecheckView, denyConnection).
 */
public class ConnectRequestSender {
    private static ConnectRequestSender instance;
    private boolean paused;

    public static synchronized ConnectRequestSender getInstance() {
        if (instance == null) {
            instance = new ConnectRequestSender();
        }
        return instance;
    }

    /**
     * Posts data to the phone at data.getIp() off the main thread. The callback gets the peer's
     * reply on the main thread, or null when the request failed.
     */
    public void send(WifiConnectionData data, IConsumer<WifiConnectionData> callback) {
        new RxHelper<WifiConnectionData, WifiConnectionData>().subscribeFunction(data, d -> {
            HttpRequestData request = new HttpRequestData();
            request.setUrl(UrlUtils.buildUrl(d.getIp(), "/checkconnect", false));
            request.setBody(JsonUtils.toJson(d));
            try {
                return JsonUtils.fromJson(OkHttpManager.getInstance().post(request).getBody(), WifiConnectionData.class);
            } catch (IOException e) {
                return null;
            }
        }, callback);
    }

    /**
     * The transfer screens call pause when they leave the front and resume when they come back:
     * looking for phones runs only while one of them is in front.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
