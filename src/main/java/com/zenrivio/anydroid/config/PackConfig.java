/*
 * Singleton pool that parks file-path lists under a token for later one-time retrieval.
 */
package com.zenrivio.anydroid.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackConfig {
    private static volatile PackConfig instance;
    private Map<String, List<String>> filePool = new HashMap<>();

    public static PackConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new PackConfig();
                }
            }
        }
        return instance;
    }

    private PackConfig() {
    }

    /**
     * Refuses a token already present, returning false and keeping the first list; the list is
     * stored by reference.
     */
    public boolean put(String token, List<String> lst) {
        if (filePool.containsKey(token)) {
            return false;
        }
        filePool.put(token, lst);
        return true;
    }

    /**
     * Hands back the list and drops the token, so a second call with it returns null.
     */
    public List<String> remove(String token) {
        List<String> fileList = null;
        if (filePool.containsKey(token)) {
            fileList = filePool.get(token);
            filePool.remove(token);
        }
        return fileList;
    }
}
