/*
 * Holds one ProgressData record together with a select flag and a stop flag; it has the same shape
 * as CloudDownloadProgressData but is a separate type.
 */
package com.zenrivio.protocol;

public class CloudUploadProgressData {
    private boolean isSelect;
    private boolean isStop;
    /**
     * Null until setProgressData is called; the flags above default to false.
     */
    private ProgressData progressData;

    public ProgressData getProgressData() {
        return progressData;
    }

    public boolean getSelect() {
        return isSelect;
    }

    public boolean getStop() {
        return isStop;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

}
