/*
 * Plain data holder for one SMS conversation: its contact, the date of the latest related message,
 * the message count, a snippet, the recipients and the SmsEntity messages in it. Every field is
 * public and also has a getter and setter. The messageList and recipients getters create and store
 * an empty list on first access, so those two getters never return null even though the raw fields
 * can be null. toString prints every field for logging.
 */
package com.zenrivio.anydroid.bean.sms;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 会话对象
 */

public class ThreadsEntity {
    public int type;
    public Integer id;
    public long contactId;//联系人的ID
    public boolean isHeadImage;//该联系人有没有头像
    public long date;//表示最后跟该会话相关的信息的日期
    /**
     * Boxed Integer, so unlike the primitive fields it can be null when never set.
     */
    public Integer message_count;// 表示该会话中共包含了多少条信息
    public String snippet;//一些关于会话的信息,信息内容的摘要
    /**
     * Raw ArrayList, so the element type is not checked at compile time.
     */
    public ArrayList recipients;  //收信人
    public String threadsname;
    public List<SmsEntity> messageList;
    public String headerImageUrl;

    public long getContactId() {
        return contactId;
    }

    public long getDate() {
        return date;
    }

    public Integer getId() {
        return id;
    }

    public List<SmsEntity> getMessageList() {
        // The new list is stored on the object, so items added through the returned list stay with
        // this conversation.
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        return messageList;
    }

    public Integer getMessage_count() {
        return message_count;
    }

    public ArrayList getRecipients() {
        if (recipients == null) {
            recipients = new ArrayList();
        }
        return recipients;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getThreadsname() {
        return threadsname;
    }

    public int getType() {
        return type;
    }

    public boolean isHeadImage() {
        return isHeadImage;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setHeadImage(boolean headImage) {
        isHeadImage = headImage;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMessageList(List<SmsEntity> messageList) {
        this.messageList = messageList;
    }

    /**
     * Underscore-named pair, so code looking for getHeaderImageUrl or setHeaderImageUrl will not
     * find these.
     */
    public void set_headerImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public String get_headerImageUrl() {
        return this.headerImageUrl;
    }

    public void setMessage_count(Integer message_count) {
        this.message_count = message_count;
    }

    public void setRecipients(ArrayList recipients) {
        this.recipients = recipients;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setThreadsname(String threadsname) {
        this.threadsname = threadsname;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ThreadsEntity{" +
                "type=" + type +
                ", id=" + id +
                ", contactId=" + contactId +
                ", isHeadImage=" + isHeadImage +
                ", date=" + date +
                ", message_count=" + message_count +
                ", snippet='" + snippet + '\'' +
                ", recipients=" + recipients +
                ", threadsname='" + threadsname + '\'' +
                ", messageList=" + messageList +
                ", headerImageUrl='" + headerImageUrl + '\'' +
                '}';
    }
}
