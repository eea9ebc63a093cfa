package data;

import java.util.List;

/**
 * A picked item that stands for several files (an album): its kind, the ids it covers and its
 * name.
 */
public class TransferItem {
    private String type;
    private List<String> ids;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
