package welbezo.bean;

import java.util.List;

/**
 * One usage record (a session of the app), saved as a JSON file and uploaded as such.
 */
public class RecordData {
    private String product;
    private String product_version;
    private String product_version_code;
    private String lang;
    private String machine;
    private String machine_code;
    private String channel;
    private String platform_version;
    private String began_at;
    private String ended_at;
    private List<RecordItemData> logs;

    public List<RecordItemData> getLogs() {
        return logs;
    }

    public void setBegan_at(String began_at) {
        this.began_at = began_at;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEnded_at(String ended_at) {
        this.ended_at = ended_at;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLogs(List<RecordItemData> logs) {
        this.logs = logs;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public void setMachine_code(String machine_code) {
        this.machine_code = machine_code;
    }

    public void setPlatform_version(String platform_version) {
        this.platform_version = platform_version;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setProduct_version(String product_version) {
        this.product_version = product_version;
    }

    public void setProduct_version_code(String product_version_code) {
        this.product_version_code = product_version_code;
    }
}
