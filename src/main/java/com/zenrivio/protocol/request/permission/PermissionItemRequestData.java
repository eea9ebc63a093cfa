package com.zenrivio.protocol.request.permission;

public class PermissionItemRequestData {
    private String id;

    public String getId() {
        return id;
    }
}
