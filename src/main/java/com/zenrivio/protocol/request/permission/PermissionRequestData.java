package com.zenrivio.protocol.request.permission;

import java.util.List;

public class PermissionRequestData {
    private List<PermissionItemRequestData> permissions;

    public List<PermissionItemRequestData> getPermissions() {
        return permissions;
    }
}
