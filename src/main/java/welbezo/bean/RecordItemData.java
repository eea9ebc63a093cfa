package welbezo.bean;

/**
 * One page visit of a usage record.
 */
public class RecordItemData {
    private String title;
    // "yyyy-MM-dd HH:mm:ss"
    private String startTime;
    // Seconds; 0 while the page has not been left
    private int duration;

    public int getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
