package com.zenrivio.protocol.request.contact;

import java.util.List;

public class ContactDeleteRequestData {
    private List<ContactDeleteItemRequestData> delContact;

    public List<ContactDeleteItemRequestData> getDelContact() {
        return delContact;
    }
}
