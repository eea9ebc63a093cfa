/*
 * Groups three lists of string ids for a message delete request: SMS ids, MMS ids and thread ids.
 * Each list is stored by reference and stays null until set, so filling only one leaves the other
 * two null rather than empty.
 */
package com.zenrivio.protocol.request.message;

import java.util.List;

public class MessageDeleteRequestData {
    private List<String> sms_ids;
    private List<String> mms_ids;

    public List<String> getMms_ids() {
        return mms_ids;
    }

    public List<String> getSms_ids() {
        return sms_ids;
    }


    public void setMms_ids(List<String> mms_ids) {
        this.mms_ids = mms_ids;
    }

    public void setSms_ids(List<String> sms_ids) {
        this.sms_ids = sms_ids;
    }

    private List<String> threads_ids;

    public List<String> getThreads_ids() {
        return threads_ids;
    }

    public void setThreads_ids(List<String> threads_ids) {
        this.threads_ids = threads_ids;
    }
}
