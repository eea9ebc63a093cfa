// Stand-in for NanoHTTPD's SavePathManager (fork-only, absent from org.nanohttpd 2.3.1): the hook the app registers to say where an upload is saved.
package fi.iki.elonen;

import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.Map;

/**
 * Holds one resolver. NanoHTTPD passes it the request headers, the parameters and "uri", and saves
 * the upload to the path it returns (null = temporary file).
 */
public class SavePathManager {
    private static final SavePathManager instance = new SavePathManager();
    private volatile IFunction<Map<String, String>, String> resolver;

    public static SavePathManager getInstance() {
        return instance;
    }

    public void register(IFunction<Map<String, String>, String> resolver) {
        this.resolver = resolver;
    }

    String resolve(Map<String, String> params) {
        IFunction<Map<String, String>, String> r = resolver;
        return r == null ? null : r.apply(params);
    }
}
