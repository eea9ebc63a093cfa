/*
 * Attaches a NetworkSpecifier to a NetworkRequest.Builder and returns the builder so the request
 * can keep chaining.
 */
package app.hotspot;

import android.net.NetworkRequest;
import android.net.NetworkSpecifier;

public final class NetworkSpecifierHelper {

    /** 为网络请求构建器设置网络说明符。 */
    public static NetworkRequest.Builder withSpecifier(
            NetworkRequest.Builder builder,
            NetworkSpecifier specifier) {
        return builder.setNetworkSpecifier(specifier);
    }
}
