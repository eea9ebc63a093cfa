/*
 * Non-sticky event carrying a TaskEnum status, which stays null until setStatus is called.
 */
package com.zenrivio.anydroid.eventbus;

import com.zenrivio.protocol.taskenum.TaskEnum;

public class HotSportConnectStatus {

    private TaskEnum status;

    public TaskEnum getStatus() {
        return status;
    }

    public void setStatus(TaskEnum status) {
        this.status = status;
    }
}
