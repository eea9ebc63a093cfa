package com.zenrivio.anydroid.bean.sms;

import java.util.List;

/**
 * One message of a conversation (ThreadsEntity.messageList), filled by media.MessageDataSource and
 * read back by it when a conversation is inserted.
 */
public class SmsEntity {
    public String id;
    // "SMS" or "MMS", the kinds /deletemessage takes
    public String kind;
    // Sms.TYPE, or Mms.MESSAGE_BOX for an MMS: 1 inbox, 2 sent, ...
    public int type;
    public String address;
    public String body;
    // Milliseconds since the epoch
    public long date;
    public boolean read;
    // MMS parts other than text, fetched by /getMessageAttachment?partId=
    public List<Part> attachments;

    public static class Part {
        public String partId;
        public String contentType;
        public String name;
    }
}
