package com.zenrivio.anydroid.backup;

import misavik.basicmodel.CloudUser;

/**
 * A cloud user in the backup lists, with whether it is the chosen backup drive.
 */
public class SelectCloudUser extends CloudUser {
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
