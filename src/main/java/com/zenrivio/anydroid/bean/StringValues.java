package com.zenrivio.anydroid.bean;

/**
 * One contact value without a label. Contacts travel to and from clients as JSON, so the field
 * names are the names on the wire.
 */
public class StringValues {
    private String value;
    // Id of the contact data row that holds the value
    private int dataid;
    // Read by the contact writers: true inserts the value as a new data row, false updates row
    // dataid
    private boolean isdelete;

    public int getDataid() {
        return dataid;
    }

    public String getValue() {
        return value;
    }

    public boolean isdelete() {
        return isdelete;
    }

    public void setDataid(int dataid) {
        this.dataid = dataid;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
