package welbezo.bean;

/**
 * A usage record read back from its file, with the path of that file.
 */
public class RecordPath extends RecordData {
    // Not part of the record itself, so it is left out of the JSON
    private transient String savePath;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
