/*
 * Keeps one process-wide map from a member id to its in-flight OkHttp Call, so one thread can
 * abort a download that another thread is running. register stores a call, cancel removes it and
 * then aborts it, and unregister removes it without aborting. Because cancel removes the entry,
 * hasCall going false is how the downloader tells a cancel from a failed read.
 */
package download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class CallRegistry {
    /**
     * Volatile, so a thread that skips the lock in getInstance never sees a half-built instance.
     */
    private static volatile CallRegistry instance;
    private Map<String, Call> calls = new ConcurrentHashMap<>();

    // 私有构造函数
    private CallRegistry() {
    }

    // 获取单例实例
    public static CallRegistry getInstance() {
        if (instance == null) {
            synchronized (CallRegistry.class) {
                if (instance == null) {
                    instance = new CallRegistry();
                }
            }
        }
        return instance;
    }

    public boolean hasCall(String key) {
        return calls.containsKey(key);
    }

    public void cancel(String memberId) {
        if (memberId == null || "".equals(memberId)) return;
        // The entry is removed before the call is cancelled, so hasCall is already false when the
        // aborted read throws.
        Call call = calls.remove(memberId);
        if (call != null) {
            call.cancel();
        }
    }

    public void register(String memberId, Call call) {
        if (memberId == null || call == null) return;
        // A second call under the same id replaces the first, and cancel then aborts only the
        // newer one.
        calls.put(memberId, call);
    }

    public void unregister(String memberId) {
        if (memberId == null || "".equals(memberId)) return;
        calls.remove(memberId);
    }
}
