package welbezo.bean;

/**
 * A usage record read back from its file, with the path of that file.
 */
public class RecordPath extends RecordData {
    private String savePath;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
