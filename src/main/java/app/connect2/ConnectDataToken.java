/*
 * A named TypeToken subclass that lets Gson read a connect reply as WifiConnectionData;
 * RemoteConnector creates it with a reference to itself.
 */
package app.connect2;

import com.google.gson.reflect.TypeToken;
import com.zenrivio.protocol.WifiConnectionData;

class ConnectDataToken extends TypeToken<WifiConnectionData> {

    final RemoteConnector connector;
    ConnectDataToken(RemoteConnector connector) {
        super();
        this.connector = connector;
    }
}
