/*
 * Turns call log cursor rows into CallLogBean objects and fills in a name for rows whose cached
 * name is empty. For such rows the caller's number-to-name map is checked first, then contacts are
 * searched by the number's last seven digits. The result, or the number itself when nothing
 * matches, is stored back in the map, so later rows with the same number skip the query. Each bean
 * carries the row's id, date, number, type, duration and chosen name.
 */
package com.zenrivio.anydroid.bean;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import log.Logger;

public class CallLogBean {
    private static final String TAG = CallLogBean.class.getCanonicalName();

    /**
     * Raw CallLog.Calls.DATE value of the row.
     */
    private long date;
    private String id;
    private String phoneNumber;
    /**
     * The provider's cached name, a name found in contacts, or the phone number itself when
     * neither exists.
     */
    private String cachedName;
    /**
     * Raw CallLog.Calls.TYPE value of the row.
     */
    private int type;
    private long duration;

    public static List<CallLogBean> cursorToCalllogBean(Cursor cursor, HashMap<String, String> phoneNamCache) {
        if (cursor==null){
            return null;
        }

        // Stays null when the cursor has no rows, so callers get null rather than an empty list
        // for an empty log.
        List<CallLogBean> logBeans = null;

        // Any exception stops parsing and is only logged. The list built so far is still returned,
        // or null if it was not created yet.
        try {
            if (cursor.moveToFirst()) {
                logBeans = new ArrayList<>();
                Context context = MainApplication.getAppContext();

                do {
                    // 通话记录id
                    String id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
                    // 电话
                    long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                    String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    // 通话类型
                    int  type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    // 通话时长
                    int  duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
                    // 通讯录姓名
                    String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));

                    if(!TextUtils.isEmpty(name)) {
                        CallLogBean calllog = new CallLogBean();
                        calllog.setId(id);
                        calllog.setDate(date);
                        calllog.setPhoneNumber(number);
                        calllog.setType(type);
                        calllog.setCachedName(name);
                        calllog.setDuration(duration);

                        logBeans.add(calllog);
                    } else {
                        // find cache
                        String displayName = "";
                        // phoneNamCache must not be null once a row lacks a cached name. A null or
                        // empty number reaches this lookup too and, with no query made, is cached
                        // as itself.
                        if(phoneNamCache.containsKey(number)) {
                            displayName = phoneNamCache.get(number);
                        } else {
                            String match_number = number;
                            // just subString last 7 number
                            if(match_number != null && match_number.length() > 7) {
                                match_number = match_number.substring(match_number.length() - 7);
                            }
                            displayName = TextUtils.isEmpty(match_number) ? null : getContactName(context, match_number);
                            // Caching the number as its own name on a miss means that number is
                            // not queried again for this map.
                            if(TextUtils.isEmpty(displayName)) {
                                displayName = number;
                                phoneNamCache.put(number, number);
                            } else {
                                phoneNamCache.put(number, displayName);
                            }
                        }

                        CallLogBean calllog = new CallLogBean();
                        calllog.setId(id);
                        calllog.setDate(date);
                        calllog.setPhoneNumber(number);
                        calllog.setType(type);
                        calllog.setCachedName(displayName);
                        calllog.setDuration(duration);

                        logBeans.add(calllog);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.e(TAG, "parse callog ex:" + ex.getMessage());
        }

        return logBeans;
    }

    /**
     * Returns the display name of the first contact whose phone number, with spaces removed, ends
     * in str. It returns null when nothing matches or the query throws, and the cursor is closed
     * either way.
     */
    private static String getContactName(Context context, String str) {
        String contactName = null;
        Cursor numberCursor = null;
        try {
            // search numbers ending with str, ignoring spaces
            numberCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    , new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}
                    , "REPLACE(" + ContactsContract.CommonDataKinds.Phone.NUMBER
                            + ", \" \",\"\") like ?",
                    new String[]{"%" + str}, null);
            if (numberCursor != null && numberCursor.moveToFirst()) {
                contactName = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            }
        } catch (Exception ignored) {
            Logger.d(TAG, "match calllog name ex:" + ignored.getMessage());
        } finally {
            if(numberCursor != null) {
                numberCursor.close();
            }
        }
        return contactName;
    }

    public String getCachedName() {
        return cachedName;
    }

    public long getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setType(int type) {
        this.type = type;
    }
}
