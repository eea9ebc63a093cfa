package dao;

/**
 * One stored value of the key/value table.
 */
public class DaoSupport {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
