package misavik.box;

public class BoxuploadPart {
    private String part_id;
    private long offset;
    private long size;
    private String sha1;

    public String getPart_id() { return part_id; }
    public long getOffset() { return offset; }
    public long getSize() { return size; }
    public String getSha1() { return sha1; }
}
