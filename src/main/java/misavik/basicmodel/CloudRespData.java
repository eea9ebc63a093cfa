package misavik.basicmodel;

import com.zenrivio.protocol.FileMetaData;

public class CloudRespData {
    private boolean success;
    private FileMetaData fileMetaData;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public FileMetaData getFileMetaData() { return fileMetaData; }
    public void setFileMetaData(FileMetaData fileMetaData) { this.fileMetaData = fileMetaData; }
}
