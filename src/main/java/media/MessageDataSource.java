package media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.sms.SmsEntity;
import com.zenrivio.anydroid.bean.sms.ThreadsEntity;
import com.zenrivio.protocol.ResponseListData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.ContactStore;
import app.media.DataSource2;
import app.media.ProviderUtils;
import app.media.RecordWriter;
import log.Logger;

/**
 * SMS/MMS data source over the telephony providers: conversations with their messages, deletes of
 * a message or a whole conversation, SMS inserts, contact photos and MMS attachments. Writes only
 * take effect while the app is the default SMS app.
 */
public class MessageDataSource implements DataSource2<ThreadsEntity>, RecordWriter<ThreadsEntity> {
    private static final String TAG = MessageDataSource.class.getName();
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");
    // PduHeaders.FROM and PduHeaders.TO, the kinds of an MMS address row
    private static final int MMS_ADDR_FROM = 137;
    private static final int MMS_ADDR_TO = 151;

    private ContentResolver resolver() {
        return MainApplication.getAppContext().getContentResolver();
    }

    /**
     * One page of conversations, newest first, as the JSON of a ResponseListData. lastThreadId is
     * the id of the last conversation of the previous page ("0" or empty for the first page); the
     * reply's start is the id to send next, or -1 after the last page. newOnly keeps only the
     * conversations with unread messages.
     */
    public String queryMessages(String lastThreadId, String count, String selection, boolean newOnly) {
        long limit = Long.parseLong(count);
        long last = TextUtils.isEmpty(lastThreadId) ? 0 : Long.parseLong(lastThreadId);
        String where = selection;
        if (newOnly) {
            where = (TextUtils.isEmpty(where) ? "" : "(" + where + ") AND ") + Telephony.Threads.READ + "=0";
        }
        Uri uri = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
        List<ThreadsEntity> threads = new ArrayList<>();
        long next = -1;
        Cursor c = resolver().query(uri, new String[]{Telephony.Threads._ID, Telephony.Threads.DATE,
                        Telephony.Threads.MESSAGE_COUNT, Telephony.Threads.SNIPPET, Telephony.Threads.TYPE},
                where, null, Telephony.Threads.DATE + " DESC");
        try {
            // The provider may ignore a limit, so the page is cut here: skip up to and including
            // lastThreadId, then take count conversations.
            boolean found = last <= 0;
            while (c != null && c.moveToNext()) {
                if (!found) {
                    found = c.getLong(0) == last;
                    continue;
                }
                if (threads.size() >= limit) {
                    next = threads.get(threads.size() - 1).getId();
                    break;
                }
                threads.add(readThread(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ResponseListData<ThreadsEntity> page = new ResponseListData<>();
        page.setDataList(threads);
        page.setStart(next);
        return new Gson().toJson(page);
    }

    private ThreadsEntity readThread(Cursor c) {
        ThreadsEntity thread = new ThreadsEntity();
        thread.setId(c.getInt(0));
        thread.setDate(c.getLong(1));
        thread.setMessage_count(c.getInt(2));
        thread.setSnippet(c.getString(3));
        thread.setType(c.getInt(4));
        String threadId = String.valueOf(thread.getId());
        List<SmsEntity> messages = thread.getMessageList();
        readSms(threadId, messages);
        readMms(threadId, messages);
        Collections.sort(messages, (a, b) -> Long.compare(a.date, b.date));
        for (SmsEntity message : messages) {
            if (!TextUtils.isEmpty(message.address) && !thread.getRecipients().contains(message.address)) {
                thread.getRecipients().add(message.address);
            }
        }
        if (!thread.getRecipients().isEmpty()) {
            readContact((String) thread.getRecipients().get(0), thread);
        }
        return thread;
    }

    private void readSms(String threadId, List<SmsEntity> messages) {
        Cursor c = resolver().query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms._ID, Telephony.Sms.TYPE,
                        Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.READ},
                Telephony.Sms.THREAD_ID + "=?", new String[]{threadId}, null);
        try {
            while (c != null && c.moveToNext()) {
                SmsEntity message = new SmsEntity();
                message.id = c.getString(0);
                message.kind = "SMS";
                message.type = c.getInt(1);
                message.address = c.getString(2);
                message.body = c.getString(3);
                message.date = c.getLong(4);
                message.read = c.getInt(5) != 0;
                messages.add(message);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void readMms(String threadId, List<SmsEntity> messages) {
        Cursor c = resolver().query(Telephony.Mms.CONTENT_URI, new String[]{Telephony.Mms._ID,
                        Telephony.Mms.MESSAGE_BOX, Telephony.Mms.DATE, Telephony.Mms.READ},
                Telephony.Mms.THREAD_ID + "=?", new String[]{threadId}, null);
        try {
            while (c != null && c.moveToNext()) {
                SmsEntity message = new SmsEntity();
                message.id = c.getString(0);
                message.kind = "MMS";
                message.type = c.getInt(1);
                // MMS dates are in seconds
                message.date = c.getLong(2) * 1000;
                message.read = c.getInt(3) != 0;
                readMmsAddress(message);
                readMmsParts(message);
                messages.add(message);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The other party: the sender of a received MMS, the first recipient of any other.
     */
    private void readMmsAddress(SmsEntity message) {
        Uri uri = Telephony.Mms.CONTENT_URI.buildUpon().appendPath(message.id).appendPath("addr").build();
        int kind = message.type == Telephony.Mms.MESSAGE_BOX_INBOX ? MMS_ADDR_FROM : MMS_ADDR_TO;
        Cursor c = resolver().query(uri, new String[]{Telephony.Mms.Addr.ADDRESS},
                Telephony.Mms.Addr.TYPE + "=?", new String[]{String.valueOf(kind)}, null);
        try {
            if (c != null && c.moveToFirst()) {
                message.address = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Text parts become the body; other parts but the SMIL layout become attachments.
     */
    private void readMmsParts(SmsEntity message) {
        Cursor c = resolver().query(MMS_PART_URI, new String[]{Telephony.Mms.Part._ID, Telephony.Mms.Part.CONTENT_TYPE,
                        Telephony.Mms.Part.TEXT, Telephony.Mms.Part.NAME},
                Telephony.Mms.Part.MSG_ID + "=?", new String[]{message.id}, null);
        try {
            while (c != null && c.moveToNext()) {
                String contentType = c.getString(1);
                if ("text/plain".equals(contentType)) {
                    message.body = message.body == null ? c.getString(2) : message.body + c.getString(2);
                } else if (!"application/smil".equals(contentType)) {
                    SmsEntity.Part part = new SmsEntity.Part();
                    part.partId = c.getString(0);
                    part.contentType = contentType;
                    part.name = c.getString(3);
                    if (message.attachments == null) {
                        message.attachments = new ArrayList<>();
                    }
                    message.attachments.add(part);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Names the conversation after the contact of the number, or after the number itself.
     */
    private void readContact(String address, ThreadsEntity thread) {
        thread.setThreadsname(address);
        Cursor c = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            c = resolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_ID}, null, null, null);
            if (c != null && c.moveToFirst()) {
                thread.setContactId(c.getLong(0));
                thread.setThreadsname(c.getString(1));
                thread.setHeadImage(c.getLong(2) > 0);
            }
        } catch (Exception e) {
            // Without contacts access the number stays the name.
            Logger.e(TAG, "match message contact ex:" + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Deletes one message by kind ("SMS", "MMS"), or with any other kind the whole conversation
     * with that thread id. True when something was deleted.
     */
    public boolean deleteMessage(String id, String kind) {
        Uri uri;
        if ("SMS".equals(kind)) {
            uri = Telephony.Sms.CONTENT_URI;
        } else if ("MMS".equals(kind)) {
            uri = Telephony.Mms.CONTENT_URI;
        } else {
            uri = Telephony.Threads.CONTENT_URI;
        }
        try {
            return resolver().delete(ContentUris.withAppendedId(uri, Long.parseLong(id)), null, null) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "delete message ex:" + e.getMessage());
        }
        return false;
    }

    /**
     * Writes the conversation's SMS back to the provider, the address falling back to the first
     * recipient. MMS cannot be written back, so a conversation holding one reports false.
     */
    @Override
    public boolean insert(ThreadsEntity thread) {
        if (thread == null) {
            return false;
        }
        boolean result = true;
        for (SmsEntity message : thread.getMessageList()) {
            if ("MMS".equals(message.kind)) {
                result = false;
                continue;
            }
            ContentValues values = new ContentValues();
            String address = message.address;
            if (TextUtils.isEmpty(address) && !thread.getRecipients().isEmpty()) {
                address = (String) thread.getRecipients().get(0);
            }
            values.put(Telephony.Sms.ADDRESS, address);
            values.put(Telephony.Sms.BODY, message.body);
            values.put(Telephony.Sms.DATE, message.date);
            values.put(Telephony.Sms.TYPE, message.type);
            values.put(Telephony.Sms.READ, message.read ? 1 : 0);
            try {
                if (resolver().insert(Telephony.Sms.CONTENT_URI, values) == null) {
                    result = false;
                }
            } catch (Exception e) {
                Logger.e(TAG, "insert message ex:" + e.getMessage());
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean update(ThreadsEntity thread) {
        return false;
    }

    public byte[] getContactImage(int contactId) {
        return new ContactStore().loadPhoto(String.valueOf(contactId));
    }

    /**
     * The bytes of one MMS part, null when the provider has no stream for it.
     */
    public byte[] getAttachment(String partId) throws Exception {
        Uri uri = Uri.withAppendedPath(MMS_PART_URI, partId);
        try (InputStream in = resolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Override
    public boolean deleteAll() {
        resolver().delete(Telephony.Sms.CONTENT_URI, null, null);
        resolver().delete(Telephony.Mms.CONTENT_URI, null, null);
        return true;
    }

    @Override
    public List<ThreadsEntity> queryPage(String appType, String limit, String offset, long timeout) {
        return ProviderUtils.emptyPage(this, appType, limit, offset, timeout);
    }

    @Override
    public boolean deleteById(String id) {
        return false;
    }

    @Override
    public List<ThreadsEntity> queryAll() {
        return null;
    }

    @Override
    public ThreadsEntity findOne(String appType, String id) {
        return null;
    }

    @Override
    public List<ThreadsEntity> queryFiltered(String offset, String limit, String selection) {
        return null;
    }

    @Override
    public long[] getCount() {
        return ProviderUtils.emptyCount(this);
    }
}
