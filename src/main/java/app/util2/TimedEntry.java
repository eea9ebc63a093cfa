/*
 * Expiry record for one value stored by PrefsUtil.putWithTimeLimit: the preference key, the save
 * time in epoch milliseconds and how long the value stays valid.
 */
package app.util2;

public class TimedEntry {
    private String key;
    private long saveTime;
    /**
     * 86,400,000 ms is 24 hours; there is no setter, so entries built in code get this limit.
     */
    private long timeLimit = 86400000L;

    public String getKey() {
        return this.key;
    }

    public long getTimeLimit() {
        return this.timeLimit;
    }

    public long getSaveTime() {
        return this.saveTime;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}
