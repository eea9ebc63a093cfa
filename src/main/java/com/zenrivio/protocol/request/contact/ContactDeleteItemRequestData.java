/*
 * Names one contact item for deletion by two strings, id and rowContactId, stored as given and
 * null until set.
 */
package com.zenrivio.protocol.request.contact;

public class ContactDeleteItemRequestData {
    private String id;
    private String rowContactId;


    public String getId() {
        return id;
    }

    public String getRowContactId() {
        return rowContactId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRowContactId(String rowContactId) {
        this.rowContactId = rowContactId;
    }

}
