package com.zenrivio.anydroid.bean;

/**
 * One labelled contact value (phone, email, address...). Contacts travel to and from clients as
 * JSON, so the field names are the names on the wire.
 */
public class LableValues {
    // The Android type of the value; "0" means a custom label
    private String labletype;
    private String lable;
    private String value;
    // Id of the contact data row that holds the value
    private int dataid;
    // Read by the contact writers: true inserts the value as a new data row, false updates row
    // dataid
    private boolean isdelete;

    public int getDataid() {
        return dataid;
    }

    public String getLable() {
        return lable;
    }

    public String getLabletype() {
        return labletype;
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

    public void setLable(String lable) {
        this.lable = lable;
    }

    public void setLabletype(String labletype) {
        this.labletype = labletype;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
