package misavik.basicmodel;

public class PageQuery {
    private String fileId;
    private String nextPageToken;
    private boolean pageOver;

    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public String getNextPageToken() { return nextPageToken; }
    public void setNextPageToken(String nextPageToken) { this.nextPageToken = nextPageToken; }
    public boolean isPageOver() { return pageOver; }
    public void setPageOver(boolean pageOver) { this.pageOver = pageOver; }
}
