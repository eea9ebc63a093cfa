package settings;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.HotspotData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Transfer UI state kept for the life of the process: which devices have their transfer screen
 * open, the device picked for a group, the last hotspot group data, and the pickers' button label.
 */
public class AppSettings {
    private static volatile AppSettings instance;
    private final Set<String> openTransferScreens = new HashSet<>();
    private final Map<String, WifiConnectionData> groupDevices = new HashMap<>();
    private HotspotData hotspotData;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isTransferPageOpen(String deviceId) {
        return openTransferScreens.contains(deviceId);
    }

    public synchronized void setTransferScreenActive(String deviceId, boolean active) {
        if (active) {
            openTransferScreens.add(deviceId);
        } else {
            openTransferScreens.remove(deviceId);
        }
    }

    public synchronized void setGroupDevice(String groupId, WifiConnectionData device) {
        groupDevices.put(groupId, device);
    }

    /**
     * Where a scanned desktop token and this phone's connection data are posted; by default the
     * connection server on this machine.
     */
    public String getConnectionServerUrl() {
        return MainApplication.getAppContext().getSharedPreferences("com.zenrivio.anydroid", android.content.Context.MODE_PRIVATE)
                .getString("connection_server_url", "http://127.0.0.1:9077/api/wifi");
    }

    public void setConnectionServerUrl(String url) {
        MainApplication.getAppContext().getSharedPreferences("com.zenrivio.anydroid", android.content.Context.MODE_PRIVATE)
                .edit().putString("connection_server_url", url).apply();
    }

    public synchronized void saveHotspotData(HotspotData hotspotData) {
        this.hotspotData = hotspotData;
    }

    /**
     * Label of the pickers' confirm button; callers append the selected count.
     */
    public String getShareText() {
        return MainApplication.getAppContext().getString(R.string.share);
    }

    public String getSendLabel() { return getShareText(); }

    public String getSendText() { return getShareText(); }

    public String getConfirmText() { return getShareText(); }

    public String getAlbumLabel() { return getShareText(); }
}
