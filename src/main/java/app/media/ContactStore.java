/*
 * Reads, inserts, updates and deletes device contacts through the Android contacts provider,
 * translating between provider Data rows and ContactBean objects. Reading happens in two phases.
 * refreshCache rebuilds the shared ContactCache from photo flags and from the Data rows the
 * provider returns, grouped by contact id. queryFiltered then pages through the Contacts table and
 * returns only contacts already present in that cache, so the offset-0 page has to be requested
 * first. Inserting creates an empty raw contact, adds one Data row per filled field and reports a
 * succeeded "receive" progress record; update inserts or updates each row depending on the item's
 * isdelete flag.
 */
package app.media;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.bean.LableValues;
import com.zenrivio.anydroid.bean.StringValues;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import cache.ContactCache;
import log.Logger;
import app.progress.TransferProgressManager;
import app.util2.DeviceId;
import app.util2.FileUtils;
import app.util2.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contact store that serves both as a paged data source and as a record writer; all provider
 * access goes through the application context's ContentResolver, and the read path shares its
 * state with other code only through the ContactCache singleton.
 */
public class ContactStore implements DataSource2<ContactBean> , RecordWriter<ContactBean> {
    private final static String TAG = ContactStore.class.getName();
    /**
     * 内容URI
     */
    private final static Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    /**
     * 电话 uri
     */
    private final static Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    /**
     * 邮件
     */
    private final static Uri emailUri =  ContactsContract.CommonDataKinds.Email.CONTENT_URI;

    /**
     * 邮政地址
     */
    private final static Uri postalUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
    /**
     * 全数据URI
     */
    private Uri dataUri = ContactsContract.Data.CONTENT_URI;
    /**
     * 原始联系人
     */
    private Uri rawContactsUri = ContactsContract.RawContacts.CONTENT_URI;
    /**
     * Returns true when the Contacts table holds a row whose _ID equals id. A null cursor is
     * treated as "absent". The id string is parsed with Long.valueOf for the comparison, so it is
     * expected to be numeric.
     */
    private boolean contactExists(Context context, String id) {
        Cursor cursor = context.getContentResolver().query(contactsUri, new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts._ID + "=?", new String[]{id}, null);
        if (cursor == null) {
            return false;
        }
        // Both conditions are needed: moveToFirst is false for no match, and the value comparison
        // re-checks the returned _ID against the requested one.
        boolean exists = cursor.moveToFirst()
                && cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)) == Long.valueOf(id);
        cursor.close();
        return exists;
    }
    /**
     * Resolves a head-image file name inside the ".headImage" subfolder of headImgDir, or returns
     * null when the name would land outside that folder.
     */
    private File resolveHeadImage(String headImgDir, String name) throws IOException {
        String headDir = FileUtils.joinPath(headImgDir, ".headImage");
        File file = new File(FileUtils.joinPath(headDir, name));
        String basePath = new File(headDir).getCanonicalPath();
        // Canonical paths collapse "..", so a name like "../x.jpg" resolves to headImgDir/x.jpg,
        // fails the prefix test and yields null; appending the separator also rejects sibling
        // folders such as ".headImage2".
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            return null;
        }
        return file;
    }
    /**
     * Parses value as a decimal int; when parsing throws, the caller's defaultValue comes back
     * unchanged, e.g. "2" gives 2 and "abc" gives defaultValue.
     */
    private int parseIntOrDefault(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) return 1;
        try {
            defaultValue = Integer.parseInt(value);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }
    /**
     * Inserts a row into RawContacts and returns its new id parsed from the returned Uri, or -1
     * when the insert or the parse throws; both callers stop when the result is negative. The
     * ContentValues the callers pass are still empty here, so the row carries no columns of its
     * own.
     */
    private long insertRawContact(ContactBean contactBean, ContentValues values) {
        long contactId = -1;
        try {
            contactId = ContentUris.parseId(MainApplication.getAppContext()
                    .getContentResolver().
                            insert(rawContactsUri, values));
        } catch (Exception e) {
            // A failure is only logged; the -1 sentinel is what tells callers to abort.
            Logger.e(TAG, e.getMessage());
        }
        return contactId;
    }
    /**
     * Maps one Contacts-table row to the cached bean for that contact id, filling in id, the name
     * raw contact id and the display name. Returns null when loadContactDetails put no bean under
     * that id, which is how queryFiltered drops contacts that have no Data rows in the cache.
     */
    private ContactBean readContactRow(Cursor cursor) {
        Integer id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        // The bean comes from the shared cache and is mutated in place, so repeated pages return
        // the same objects.
        ContactBean contactBean = ContactCache.getInstance().getContacts().get(id);
        if (contactBean == null) return null;
        // id
        contactBean.setId(id + "");
        contactBean.setRowContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID)));
        // 姓名
        String display_name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        StringValues mstringvalues = new StringValues();
        mstringvalues.setValue(display_name);
        contactBean.setDisplayname(mstringvalues);
        return contactBean;
    }

    /**
     * 处理联系人元素，设置标签与内容
     *
     * @param type    AndroidType
     * @param lables  标签资源id
     * @param label   自定义标签
     * @param value   数据
     * @param dataid  id
     * @return {@link LableValues}
     */
    private LableValues buildLabelValues(String type, int lables, String label, String value, int dataid) {
        // Builds a label/value pair for a typed Data row. For any type other than "0" (the
        // provider's custom type) the label is replaced by the localized string of the given
        // resource id; for "0" the custom label from the row is kept.
        LableValues lableValues = new LableValues();

        // A null type also takes the resource path. If getString throws, the label argument passed
        // in stays as it was.
        if(type==null || !type.equals("0")){
            try {
                label = MainApplication.getAppContext().getString(lables);
            } catch (Exception e) {
            }
        }

        lableValues.setLabletype(type);
        lableValues.setLable(label);
        lableValues.setValue(value);
        lableValues.setDataid(dataid);
        return  lableValues;
    }

    /**
     * Joins the first, middle and last names with single spaces, skipping null or empty parts;
     * e.g. "Ann","B","Lee" gives "Ann B Lee", while "Ann" with only a middle name "B" gives "Ann B
     * " with a trailing space.
     */
    @NonNull
    private String joinDisplayName(StringValues firstName, StringValues lastName, StringValues middleName) {
        StringBuilder displayName_=new StringBuilder();
        if(firstName!=null && !TextUtils.isEmpty(firstName.getValue()))
            displayName_.append( firstName.getValue()).append(" ");
        if(middleName!=null && !TextUtils.isEmpty(middleName.getValue()))
            displayName_.append( middleName.getValue()).append(" ");
        if(lastName!=null && !TextUtils.isEmpty(lastName.getValue()))
            displayName_.append( lastName.getValue());
        return displayName_.toString();
    }

    /**
     * Creates a new contact from the bean: inserts an empty raw contact, then one Data row per
     * field kind (name, phones, emails, photo, organization, IM, nickname, note, addresses,
     * websites, events). Returns null only when the raw contact cannot be created; individual Data
     * inserts are not checked. The returned Data holds the raw contact id, a display name, the
     * first phone and the "receive" type.
     */
    private Data buildContactData(ContactBean contactBean) {
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        // Every later Data row is tied to this raw contact id, so nothing else is written when it
        // is negative.
        long raw_contact_id= insertRawContact( contactBean, values);
        if (raw_contact_id < 0) return null;
        // Data.RAW_CONTACT_ID is the same column for every data kind, so the Phone constant is
        // used for all of them.
        values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
        // 插入姓名
        values.put(StructuredName.MIMETYPE, "vnd.android.cursor.item/name");
        StringValues firstName = contactBean.getFirstName();
        if (firstName != null && firstName.getValue() != null && !firstName.getValue().isEmpty()) {
            values.put(StructuredName.GIVEN_NAME, firstName.getValue());
        }

        StringValues lastName = contactBean.getLastName();
        if (lastName != null && lastName.getValue() != null && !lastName.getValue().isEmpty()) {
            values.put(StructuredName.FAMILY_NAME, lastName.getValue());
        }
        StringValues mstringvalues = contactBean.getNamePrefix();
        if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
            values.put(StructuredName.PREFIX, mstringvalues.getValue());
        }
        StringValues middleName = contactBean.getMiddleName();
        if (middleName != null && middleName.getValue() != null && !middleName.getValue().isEmpty()) {
            values.put(StructuredName.MIDDLE_NAME, middleName.getValue());
        }
        mstringvalues = contactBean.getNamePostfix();
        if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
            values.put(StructuredName.SUFFIX, mstringvalues.getValue());
        }
        // A non-null structured name wins even when its value is empty; only when it is null does
        // the display name fill DISPLAY_NAME and the local displayname used later for the returned
        // name.
        String displayname = "";
        mstringvalues = contactBean.getStructuredname();
        if (mstringvalues != null) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
                values.put(StructuredName.DISPLAY_NAME, mstringvalues.getValue());
            }
        } else {
            mstringvalues = contactBean.getDisplayname();
            if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
                displayname = mstringvalues.getValue();
                values.put(StructuredName.DISPLAY_NAME, displayname);
            }
        }

        mstringvalues = contactBean.getFirstPhoneticize();
        if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
            values.put(StructuredName.PHONETIC_GIVEN_NAME, mstringvalues.getValue());
        }
        mstringvalues = contactBean.getMiddlePhoneticize();
        if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
            values.put(StructuredName.PHONETIC_MIDDLE_NAME, mstringvalues.getValue());
        }
        mstringvalues = contactBean.getLastPhoneticize();
        if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
            values.put(StructuredName.PHONETIC_FAMILY_NAME, mstringvalues.getValue());
        }
        // 把姓名插入
        resolver.insert(dataUri, values);
        // values is reused for every Data row, so it must be cleared after each insert, or columns
        // of the previous kind would be written into the next row.
        values.clear();

        // 插入手机号码
        List<LableValues> lable_values = contactBean.getPhoneData();
        String phone = "";
        if (lable_values != null && lable_values.size() > 0) {
            // The first phone of the original list is reported back even though the inserted set
            // is de-duplicated below.
            phone = lable_values.get(0).getValue();

            // 去重
            Map<String,LableValues> hashMap = new HashMap();
            // Keeps the first item for each distinct non-empty number; e.g. "123","123","456"
            // inserts two rows. The map's iteration order decides the order of the inserts.
            for(LableValues item : lable_values) {
                String value = item.getValue();
                if(!TextUtils.isEmpty(value) && !hashMap.containsKey(value)) {
                    hashMap.put(value,item);
                }
            }
            // 通过value去找
            for(LableValues item : hashMap.values()) {
                // The number "0" type is the custom type, so only then is the free-text label
                // stored in Phone.LABEL.
                if (item != null) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
                    values.put(Phone.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                    String tag = item.getLabletype();
                    values.put(Phone.TYPE, tag);
                    values.put(Phone.NUMBER, item.getValue());
                    if ("0".equals(tag)) {
                        values.put(Phone.LABEL, item.getLable());
                    }
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // 插入邮件
        lable_values = contactBean.getEmailData();
        if (lable_values != null && lable_values.size() > 0) {
            for (LableValues item : lable_values) {
                if (item != null) {
                    // Emails are inserted as given, one row per non-null item, without
                    // de-duplication.
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
                    values.put(Email.MIMETYPE, "vnd.android.cursor.item/email_v2");
                    String tag = item.getLabletype();
                    values.put(Email.TYPE, tag);
                    values.put(Email.DATA, item.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // 头像
        mstringvalues = contactBean.getHeadImage();
        if (mstringvalues != null) {
            try {
                // The head image is looked up by file name inside the directory returned by
                // createAnyTrans; names escaping the ".headImage" folder resolve to null and are
                // skipped.
                String headImgDir = new CreateAlbum().createAnyTrans();
                File head_file = resolveHeadImage(headImgDir, mstringvalues.getValue());
                if(head_file != null && head_file.exists()) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
                    values.put(Phone.MIMETYPE, "vnd.android.cursor.item/photo");
                    InputStream is = new FileInputStream(head_file);
                    // The buffer is sized from available(), and a single read fills it; the bytes
                    // go into the Photo.PHOTO blob column.
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    is.close();
                    values.put(Photo.PHOTO, buffer);
                    resolver.insert(dataUri, values);
                    values.clear();
                    // The image file is removed once its bytes are stored in the provider.
                    head_file.delete();
                }
            } catch (Exception e) {
                // Any failure while reading or storing the photo is printed and the remaining
                // fields are still written.
                e.printStackTrace();
            }
        }

        // 公司名称与头衔
        int num = 0;
        // Company and title share one organization row: num counts how many of the two were set,
        // the raw id and MIME type are added once, and the row is inserted only when num is above
        // zero.
        mstringvalues = contactBean.getCompanyName();
        StringValues title = contactBean.getCompanyJob();
        if (mstringvalues != null) {
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
            values.put(Organization.MIMETYPE, "vnd.android.cursor.item/organization");
            values.put(Organization.COMPANY, mstringvalues.getValue());
            num++;
        }
        if (title != null) {
            // When there is no company, the title alone still needs the raw id and MIME type
            // columns.
            if (num == 0) {
                values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
                values.put(Organization.MIMETYPE, "vnd.android.cursor.item/organization");
            }
            values.put(Organization.TITLE, title.getValue());
            num++;
        }
        if (num > 0) {
            resolver.insert(dataUri, values);
            values.clear();
        }

        // IM
        lable_values = contactBean.getImData();
        if (lable_values != null && lable_values.size() > 0) {
            for (LableValues item : lable_values) {
                if (item != null) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
                    values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/im");
                    // The item's labletype is stored as the IM protocol, which is why the read
                    // path copies DATA5 back into labletype.
                    values.put(Im.PROTOCOL, item.getLabletype());
                    values.put(Im.DATA, item.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // 昵称
        mstringvalues = contactBean.getNickname();
        // Nickname and note rows are only written when their value is non-empty, unlike company
        // and title, which are written whenever the object is non-null.
        if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
            values.put(Nickname.MIMETYPE, "vnd.android.cursor.item/nickname");
            values.put(Nickname.NAME, mstringvalues.getValue());
            resolver.insert(dataUri, values);
            values.clear();
        }

        // 备注
        mstringvalues = contactBean.getNote();
        if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
            values.put(Note.MIMETYPE, "vnd.android.cursor.item/note");
            values.put(Note.NOTE, mstringvalues.getValue());
            resolver.insert(dataUri, values);
            values.clear();
        }

        // 地址
        lable_values = contactBean.getAddressData();
        if (lable_values != null && lable_values.size() > 0) {
            for (LableValues item : lable_values) {
                if (item != null) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
                    values.put(StructuredPostal.MIMETYPE, "vnd.android.cursor.item/postal-address_v2");
                    // Addresses are stored as a single formatted string with the labletype as the
                    // postal type; the structured street and city columns are left unset.
                    values.put(StructuredPostal.FORMATTED_ADDRESS, item.getValue());
                    values.put(StructuredPostal.TYPE, item.getLabletype());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // Website
        List<StringValues> strings_values = contactBean.getWebsiteData();
        if (strings_values != null && strings_values.size() > 0) {
            for (StringValues item : strings_values) {
                // Websites carry no type, only a URL, and empty entries are skipped.
                if (item != null && item.getValue() != null && !item.getValue().isEmpty()) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
                    values.put(Website.MIMETYPE, "vnd.android.cursor.item/website");
                    values.put(Website.URL, item.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // Event
        lable_values = contactBean.getEventData();
        if (lable_values != null && lable_values.size() > 0) {
            for (LableValues item : lable_values) {
                if (item != null) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, raw_contact_id);
                    values.put(Event.MIMETYPE, "vnd.android.cursor.item/contact_event");
                    // The event value is written as-is into START_DATE with labletype as the event
                    // type.
                    values.put(Event.START_DATE, item.getValue());
                    values.put(Event.TYPE, item.getLabletype());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // 处理名字或电话
        String name= displayname;
        // Falls back to the joined given, middle and family names when no display name was used,
        // e.g. first "Ann" and last "Lee" give "Ann Lee".
        if(TextUtils.isEmpty(name)){
            name= joinDisplayName(firstName, lastName, middleName);
        }
        // The bean is updated with the new raw contact id so callers holding it can address the
        // created rows.
        contactBean.setRowContactId( (int) raw_contact_id);
        Data data=new Data();
        // data1 is the raw contact id here; insertContactWithId may later replace it with the
        // aggregated contact id.
        data.setData1(""+raw_contact_id);
        data.setData2(name);
        data.setData3(phone);
        data.setData4(ProgressDataType.receive.toString());
        return data;
    }

    /**
     * Reports a finished single-item contact receive to the TransferProgressManager, with content
     * length 1 and the task marked succeeded.
     */
    private void postProgress(Data data) {
        ProgressData progressData = new ProgressData();
        progressData.setFrom("client");
        progressData.setCategory("contact");
        // The member id comes from DeviceId.generateFallbackId on each call.
        progressData.setMemberId(DeviceId.generateFallbackId());
        progressData.setContentLength(1L);
        progressData.setType(ProgressDataType.receive);
        progressData.setTaskEnum(TaskEnum.succeed);
        progressData.setPath("contact://" + new Gson().toJson(data));
        progressData.setData(data);
        TransferProgressManager.getInstance().submitProgress(progressData);
    }

    /**
     * Scans the Data rows returned for the whole provider in one query and merges them into the
     * cached beans keyed by contact id, creating a bean the first time an id appears. Each MIME
     * type fills its own bean field; multi-valued kinds (phone, email, IM, address, website,
     * event, relation) are appended to lists. Must run after loadPhotoFlags, because a new bean's
     * image flag is read from the photo map at creation.
     */
    private void loadContactDetails() {
        Cursor cursor = null;
        try {
            cursor = MainApplication.getAppContext().getContentResolver().
                    query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.Data._ID, ContactsContract.Contacts.Data.MIMETYPE,
                            ContactsContract.Contacts.Data.DATA1, ContactsContract.Contacts.Data.DATA2, ContactsContract.Contacts.Data.DATA3,
                            ContactsContract.Contacts.Data.DATA4, ContactsContract.Contacts.Data.DATA5, ContactsContract.Contacts.Data.DATA6,
                            ContactsContract.Contacts.Data.DATA7, ContactsContract.Contacts.Data.DATA8, ContactsContract.Contacts.Data.DATA9},
                    null, null, null);
            // Both maps are the live cache maps, so puts here are what readContactRow and
            // queryFiltered later read.
            Map<Integer, ContactBean> hashmap = ContactCache.getInstance().getContacts();
            Map<Integer, Boolean> photoMapping = ContactCache.getInstance().getPhotoFlags();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContactBean contactBean;
                    try {
                        int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        if (hashmap.containsKey(id)) {
                            contactBean = hashmap.get(id);
                        } else {
                            contactBean = new ContactBean();
                            hashmap.put(id, contactBean);
                            // The image flag only reflects whether loadPhotoFlags saw a photo row
                            // for this contact.
                            contactBean.setImage(photoMapping.containsKey(id));
                        }
                        int fieldId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.Data._ID));
                        String mime_type = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
                        String data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA1));
                        String data2 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA2));
                        String data3 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA3));
                        if (mime_type.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                            StringValues mstringvalues = contactBean.getStructuredname();
                            // Once a contact has a non-empty structured display name, later name
                            // rows for it are skipped; continue in a do-while still evaluates
                            // moveToNext, so the scan goes on.
                            if (mstringvalues != null && (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())) {
                                // 跳过此行
                                continue;
                            }
                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data1);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setStructuredname(mstringvalues);

                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data2);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setFirstName(mstringvalues);

                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data3);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setLastName(mstringvalues);

                            String data4 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA4));
                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data4);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setNamePrefix(mstringvalues);

                            String data5 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA5));
                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data5);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setMiddleName(mstringvalues);

                            String data6 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA6));
                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data6);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setNamePostfix(mstringvalues);

                            String data7 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA7));
                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data7);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setFirstPhoneticize(mstringvalues);

                            String data8 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA8));
                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data8);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setMiddlePhoneticize(mstringvalues);

                            String data9 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA9));
                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data9);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setLastPhoneticize(mstringvalues);
                        }
                        // 显示名（昵称）
                        else if (mime_type.equals(Nickname.CONTENT_ITEM_TYPE)) {
                            StringValues mstringvalues = new StringValues();
                            mstringvalues.setValue(data1);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setNickname(mstringvalues);
                        } else if (mime_type.equals(Phone.CONTENT_ITEM_TYPE)) {
                            // DATA2 is the phone type and DATA3 the custom label; the type selects
                            // the localized label resource, with 1 as the fallback type when DATA2
                            // does not parse.
                            LableValues lv = buildLabelValues(data2, Phone.getTypeLabelResource(parseIntOrDefault(data2, 1)), data3, data1, fieldId);
                            List<LableValues> list = contactBean.getPhoneData();
                            if (list == null) {
                                list = new ArrayList();
                                list.add(lv);
                                contactBean.setPhoneData(list);
                            } else {
                                list.add(lv);
                            }
                        } else if (mime_type.equals(Email.CONTENT_ITEM_TYPE)) {
                            // Emails fall back to Email.TYPE_HOME when DATA2 does not parse.
                            LableValues lv = buildLabelValues(data2, Email.getTypeLabelResource(parseIntOrDefault(data2, Email.TYPE_HOME)), data3, data1, fieldId);
                            List<LableValues> list = contactBean.getEmailData();
                            if (list == null) {
                                list = new ArrayList();
                                list.add(lv);
                                contactBean.setEmailData(list);
                            } else {
                                list.add(lv);
                            }
                        } else if (mime_type.equals(Photo.CONTENT_ITEM_TYPE)) {
                            // 用户头像id，需要从contacts表进行查找
                            StringValues mstringvalues = new StringValues();
                            // Only the photo row's id is recorded; the image bytes are fetched
                            // separately through loadPhoto.
                            mstringvalues.setDataid(fieldId);
                            contactBean.setHeadImage(mstringvalues);
                        } else if (mime_type.equals(Organization.CONTENT_ITEM_TYPE)) {
                            // 工作信息
                            String data4 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA4));
                            // Company (DATA1) and title (DATA4) share the same data id because
                            // they live in one organization row, which the update path relies on.
                            StringValues mstringvalues = new StringValues();
                            mstringvalues.setValue(data1);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setCompanyName(mstringvalues);
                            mstringvalues = new StringValues();
                            mstringvalues.setValue(data4);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setCompanyJob(mstringvalues);
                        } else if (mime_type.equals(Im.CONTENT_ITEM_TYPE)) {
                            // IM labels are chosen from the protocol in DATA5, not from the type
                            // in DATA2.
                            String data5 = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA5));
                            LableValues lv = buildLabelValues(data2, Im.getProtocolLabelResource(parseIntOrDefault(data5, 1)), data3, data1, fieldId);
                            // The write paths store labletype in Im.PROTOCOL, so it carries the protocol.
                            lv.setLabletype(data5);
                            List<LableValues> list = contactBean.getImData();
                            if (list == null) {
                                list = new ArrayList();
                                list.add(lv);
                                contactBean.setImData(list);
                            } else {
                                list.add(lv);
                            }
                        } else if (mime_type.equals(Note.CONTENT_ITEM_TYPE)) {
                            StringValues mstringvalues = new StringValues();
                            mstringvalues.setValue(data1);
                            mstringvalues.setDataid(fieldId);
                            contactBean.setNote(mstringvalues);
                        } else if (mime_type.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                            // DATA1 here is the formatted address; the individual street and city
                            // columns are not read.
                            LableValues lv = buildLabelValues(data2, StructuredPostal.getTypeLabelResource(parseIntOrDefault(data2, 1)), data3, data1, fieldId);
                            List<LableValues> list = contactBean.getAddressData();
                            if (list == null) {
                                list = new ArrayList();
                                list.add(lv);
                                contactBean.setAddressData(list);
                            } else {
                                list.add(lv);
                            }
                        } else if (mime_type.equals(Website.CONTENT_ITEM_TYPE)) {
                            // Website entries keep only the URL and its data id, no type.
                            List<StringValues> list = contactBean.getWebsiteData();
                            if (list == null) {
                                list = new ArrayList();
                                StringValues sv = new StringValues();
                                sv.setValue(data1);
                                sv.setDataid(fieldId);
                                list.add(sv);
                                contactBean.setWebsiteData(list);
                            } else {
                                StringValues sv = new StringValues();
                                sv.setValue(data1);
                                sv.setDataid(fieldId);
                                list.add(sv);
                            }
                        } else if (mime_type.equals(Event.CONTENT_ITEM_TYPE)  || mime_type.equals("vnd.com.miui.cursor.item/lunarBirthday")) {
                            // Event rows and a vendor-specific lunar birthday MIME type are both
                            // collected as events with DATA1 as the date and DATA2 as the type.
                            LableValues lv = buildLabelValues(data2, Event.getTypeResource(parseIntOrDefault(data2, 1)), data3, data1, fieldId);
                            List<LableValues> list = contactBean.getEventData();
                            if (list == null) {
                                list = new ArrayList();
                                list.add(lv);
                                contactBean.setEventData(list);
                            } else {
                                list.add(lv);
                            }
                        } else if (mime_type.equals(Relation.CONTENT_ITEM_TYPE)) {
                            // Relation rows are read into the bean, though neither write path in
                            // this class writes them back.
                            LableValues lv = buildLabelValues(data2, Relation.getTypeLabelResource(parseIntOrDefault(data2, 1)), data3, data1, fieldId);
                            List<LableValues> list = contactBean.getRelationData();
                            if (list == null) {
                                list = new ArrayList();
                                list.add(lv);
                                contactBean.setRelationData(list);
                            } else {
                                list.add(lv);
                            }
                        }
                    } catch (Exception ex) {
                        // A bad row is logged and skipped so one malformed entry does not stop the
                        // whole scan.
                        Logger.e(TAG, "Get item contact detail:" + ex.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Query-level failures are logged and leave the cache with whatever was loaded so far.
            Logger.e(TAG, "Get contact detail:" + e.getMessage());
        }finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 开始查询所有联系人
     */
    private void refreshCache() {
        // Clearing first drops beans for contacts deleted since the last refresh; photo flags must
        // be filled before details, as loadContactDetails reads them when creating beans.
        ContactCache.getInstance().clear();
        loadPhotoFlags();
        // 开始查询详细信息
        loadContactDetails();
    }

    /**
     * Marks every contact id that owns a photo Data row in the cache's photo map; the blob column
     * is requested but only CONTACT_ID is read.
     */
    private void loadPhotoFlags() {
        Context con = MainApplication.getAppContext();
        Cursor cur = null;
        try {
            cur = con.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.Data.DATA15, ContactsContract.Data.CONTACT_ID},
                    ContactsContract.Contacts.Data.MIMETYPE + "='vnd.android.cursor.item/photo'", null, null);
            if (cur != null) {
                cur.moveToFirst();
                Map<Integer, Boolean> photoMapping = ContactCache.getInstance().getPhotoFlags();
                do {
                    int col = cur.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                    int id = cur.getInt(col);
                    // The value is always true; presence of the key is what loadContactDetails
                    // checks.
                    photoMapping.put(id, true);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            // Failures here only lose image flags, so they are logged at debug level.
            Logger.d(TAG, "Prepare head Img failed:" + e.getMessage());
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Paging through this interface is delegated to ProviderUtils.emptyPage with this store as the
     * source.
     */
    @Override
    public List queryPage(String offset, String limit, String filter, long maxId) {
        return ProviderUtils.emptyPage(this, offset, limit, filter, maxId);
    }

    /**
     * Deletes the raw contact whose _ID equals id and, only when that removed a row, the Data rows
     * bound to it. Returns true after the second delete regardless of its row count, false when
     * nothing matched or a non-security error occurred.
     */
    @Override
    public boolean deleteById(String id) {
        Context context = MainApplication.getAppContext();
        int affectedRows = 0;
        try {
            String where = ContactsContract.Contacts._ID + "=?";
            // 删除id
            affectedRows = context.getContentResolver().delete(rawContactsUri, where, new String[]{id+""});
            // 删除contactId
            if (affectedRows > 0) {
                where = ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=?";
                // The Data delete reuses the same id, so id must be a raw contact id, not an
                // aggregated contact id.
                affectedRows = context.getContentResolver().delete(dataUri, where, new String[]{id+""});
                return true;
            }
        } catch (SecurityException e) {
            // Permission failures are rethrown to the caller as a new SecurityException, while
            // other errors are logged and reported as false.
            throw new SecurityException();
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
        return false;
    }

    @Override
    public List<ContactBean> queryAll() {
        return null;
    }

    /**
     * Returns one page of contacts, newest _ID first, taken from the Contacts table but filled
     * from the cache; filter is not used.
     */
    @Override
    public List<ContactBean> queryFiltered(String offset, String limit, String filter) {
        Logger.log(getClass(), "查询开始：" + offset + "，查询数量：" + limit);
        // "0".startsWith(offset) is true for "0" and for an empty offset, so those first-page
        // requests rebuild the cache; later pages reuse it.
        if ("0".startsWith(offset)) {
            refreshCache();
        }
        Cursor cursor = null;
        ArrayList<ContactBean> list = new ArrayList<>();
        // The paging clause is appended to the sort order; e.g. limit "10" and offset "20" give
        // "_id desc limit 10 offset 20".
        String sortOrder = ContactsContract.Contacts._ID + StringUtil.format(" desc limit %s offset %s", limit, offset);
        try {
            cursor = MainApplication.getAppContext().getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI, null, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContactBean contact = readContactRow(cursor);
                    // Contacts missing from the cache or without a display name are left out, so a
                    // page can hold fewer than limit entries.
                    if (contact != null && contact.getDisplayname() != null
                            && !TextUtils.isEmpty(contact.getDisplayname().getValue())) {
                        list.add(contact);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.log(getClass(), "返回数量：" + list.size());
        return list;
    }

    /**
     * Counts contacts by loading the first page of up to 10000 entries, which also rebuilds the
     * cache; l[0] holds the count and l[1] stays 0.
     */
    @Override
    public long[] getCount() {
        long[] l = new long[2];
        try {
            // Any exception leaves the counts at 0.
            List<ContactBean> list = queryFiltered("0", "10000", null);
            l[0] = list.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * A null selection deletes every raw contact visible to the provider; the method returns true
     * without checking the count.
     */
    @Override
    public boolean deleteAll() {
        MainApplication.getAppContext().getContentResolver().delete(rawContactsUri, null, null);
        return true;
    }

    /**
     * Deletes a contact first by its aggregated contact id (dataId) through a batch on the
     * contacts authority, then, unless that batch reports deleted rows, by the raw contact id and
     * its Data rows.
     */
    public boolean deleteContactRecords(String rawContactsId, String dataId) {
        Context context = MainApplication.getAppContext();
        try {
            ContentProviderResult[] ret=new ContentProviderResult[0];
            // 先删除rawContacts
            for(int i=0;i<2;i++) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                ContentResolver ops = context.getContentResolver();
                operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{dataId}).build());
                // 在事务中应用一组修改和读取操作（如查询）,返回值用于找到失败的事务
                ret = ops.applyBatch(ContactsContract.AUTHORITY, operations);
                operations.clear();
            }

            // A positive count in the first result of the last batch ends the method with true
            // before the raw-id fallback.
            if(ret.length>0 && ret[0].count>0) {
                return true;
            }

             // 删除id
            String where = ContactsContract.Contacts._ID + "=?";
            // The fallback deletes the raw contact row and then its Data rows by the same
            // rawContactsId, returning true without checking counts.
            context.getContentResolver().delete(rawContactsUri, where, new String[]{rawContactsId+""});
            // 删除contactId
            where = ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=?";
            context.getContentResolver().delete(dataUri, where, new String[]{rawContactsId+""});
            return true;
        } catch (SecurityException e) {
            // As in deleteById, permission errors propagate as a new SecurityException and other
            // errors yield false.
            throw new SecurityException();
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
        return false;
    }

    /**
     * Inserts the contact and, on success, posts a progress record; returns false only when the
     * raw contact could not be created.
     */
    @Override
    public boolean insert(ContactBean mediaInfo) {
        Data data= buildContactData(mediaInfo);
        if (data == null) return false;
        postProgress(data);
        return true;
    }
    /**
     * Inserts the contact like insert but posts no progress, then tries to swap data1 from the raw
     * contact id to the aggregated contact id whose name raw contact is the new one.
     */
    public Data insertContactWithId(ContactBean contactBean){
        Data data = buildContactData(contactBean);
        if(data==null)
            return data;
        // data1 holds the numeric raw contact id from buildContactData, so it is concatenated into
        // the selection directly.
        String where = ContactsContract.Contacts.NAME_RAW_CONTACT_ID + " = " + data.getData1();
        //查询contact id
        Cursor cursor = null;
        try {
            cursor = MainApplication.getAppContext().getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI, null, where, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                // When the Contacts row or its _ID column is not found, data1 keeps the raw
                // contact id.
                if (index != -1) {
                    data.setData1(cursor.getString(index));
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }
    /**
     * Maps a raw contact id to the aggregated contact whose display name comes from it; returns
     * null when no such contact exists or the query fails.
     */
    public String findContactId(String rawContactId) {
        Cursor cursor = null;
        String contactId = null;
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        try {
            String where = ContactsContract.Contacts.NAME_RAW_CONTACT_ID + "=?";
            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    null, where, new String[]{rawContactId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contactId;
    }

    @Override
    public ContactBean findOne(String whereKey, String whereValue) {
        return null;
    }

    /**
     * Returns the blob of the first photo Data row of the given contact, or null when it has none.
     * Query exceptions are not caught here and reach the caller, though the cursor is still
     * closed.
     */
    public byte[] loadPhoto(String contactId) {
        Context con = MainApplication.getAppContext();
        Cursor cur = null;
        byte[] bytes = null;
        try {
            cur = con.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.Photo.PHOTO},
                    ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    new String[]{String.valueOf(contactId)}, null);
            // getCount above zero guarantees moveToFirst lands on a row before the blob is read.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                bytes = cur.getBlob(cur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return bytes;
    }

    /**
     * Writes the bean back to the provider. A bean with id "0" or whose contact no longer exists
     * gets a new raw contact and every row is inserted; otherwise rows are tied to the bean's
     * rowContactId. For each item, isdelete() true means insert a new row and false means update
     * the existing row by its data id. Returns false only when a needed raw contact cannot be
     * created.
     */
    @Override
    public boolean update(ContactBean contactBean) {
        Context context = MainApplication.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        long id = 0;

        // 新联系人或联系人不存在时，先插入原始联系人
        boolean isNew = contactBean.getId().equals("0") || !contactExists(context, contactBean.getId());
        // For an existing contact the stored rowContactId is used, so the bean must come from
        // readContactRow or an earlier insert.
        if (isNew) {
            id = insertRawContact(contactBean, values);
            if (id < 0) return false;
        } else
            id = contactBean.getRowContactId();
        // As in buildContactData, this column name is shared by all data kinds.
        values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);

        // 插入名
        values.put(StructuredName.MIMETYPE, "vnd.android.cursor.item/name");
        StringValues mstringvalues = contactBean.getFirstName();
        // Name parts are included only when their object's isdelete() is true and the value is
        // non-empty; other parts are left out of the name row.
        if (mstringvalues != null && mstringvalues.isdelete()) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())
                values.put(StructuredName.GIVEN_NAME, mstringvalues.getValue());
        }
        // 插入姓
        mstringvalues = contactBean.getLastName();
        if (mstringvalues != null && mstringvalues.isdelete()) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())
                values.put(StructuredName.FAMILY_NAME, mstringvalues.getValue());
        }
        // 名字前缀
        mstringvalues = contactBean.getNamePrefix();
        if (mstringvalues != null && mstringvalues.isdelete()) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())
                values.put(StructuredName.PREFIX, mstringvalues.getValue());
        }
        // 中间名
        mstringvalues = contactBean.getMiddleName();
        if (mstringvalues != null && mstringvalues.isdelete()) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())
                values.put(StructuredName.MIDDLE_NAME, mstringvalues.getValue());
        }
        // 名字后缀
        mstringvalues = contactBean.getNamePostfix();
        if (mstringvalues != null && mstringvalues.isdelete()) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())
                values.put(StructuredName.SUFFIX, mstringvalues.getValue());
        }
        // 显示名
        mstringvalues = contactBean.getStructuredname();
        // A non-null structured name with isdelete() true takes priority; otherwise the display
        // name is tried under the same isdelete() rule.
        if (mstringvalues != null && mstringvalues.isdelete()) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
                values.put(StructuredName.DISPLAY_NAME, mstringvalues.getValue());
            }
        } else {
            mstringvalues = contactBean.getDisplayname();
            if (mstringvalues != null && mstringvalues.isdelete()) {
                if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())
                    values.put(StructuredName.DISPLAY_NAME, mstringvalues.getValue());
            }
        }

        // 名字拼音
        mstringvalues = contactBean.getFirstPhoneticize();
        if (mstringvalues != null && mstringvalues.isdelete()) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())
                values.put(StructuredName.PHONETIC_GIVEN_NAME, mstringvalues.getValue());
        }
        // 中间名拼音
        mstringvalues = contactBean.getMiddlePhoneticize();
        if (mstringvalues != null && mstringvalues.isdelete()) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())
                values.put(StructuredName.PHONETIC_MIDDLE_NAME, mstringvalues.getValue());
        }
        // 姓氏拼音
        mstringvalues = contactBean.getLastPhoneticize();
        if (mstringvalues != null && mstringvalues.isdelete()) {
            if (mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty())
                values.put(StructuredName.PHONETIC_FAMILY_NAME, mstringvalues.getValue());
        }

        // An existing contact's name row is matched by raw contact id plus the name MIME type,
        // since the bean holds one name row per contact.
        if (isNew) {
            resolver.insert(dataUri, values);
        } else {
            resolver.update(dataUri, values, ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(id), StructuredName.CONTENT_ITEM_TYPE});
        }
        values.clear();

        // 插入电话
        List<LableValues> lable_values_list = contactBean.getPhoneData();
        if (lable_values_list != null && lable_values_list.size() > 0) {
            for (LableValues item : lable_values_list) {
                if (item != null) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
                    values.put(Phone.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                    String tag = item.getLabletype();
                    values.put(Phone.TYPE, tag);
                    values.put(Phone.NUMBER, item.getValue());
                    if (tag.equals("0")) {
                        values.put(Phone.LABEL, item.getLable());
                    }
                    // Items flagged with isdelete() become new rows; the rest overwrite the row
                    // whose _ID equals their data id, as recorded by loadContactDetails.
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                                new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        // 插入邮箱
        lable_values_list = contactBean.getEmailData();
        if (lable_values_list != null && lable_values_list.size() > 0) {
            for (LableValues item : lable_values_list) {
                if (item != null) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
                    values.put(Email.MIMETYPE, "vnd.android.cursor.item/email_v2");
                    String tag = item.getLabletype();
                    values.put(Email.TYPE, tag);
                    values.put(Email.DATA, item.getValue());
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                                new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        // 头像
        mstringvalues = contactBean.getHeadImage();
        // The head image follows the same path checks as on insert; isdelete() picks insert versus
        // update of the photo row by its data id, and the file is removed afterwards.
        if (mstringvalues != null) {
            try {
                String headImgDir = new CreateAlbum().createAnyTrans();
                File head_file = resolveHeadImage(headImgDir, mstringvalues.getValue());
                if(head_file != null && head_file.exists()) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
                    values.put(Phone.MIMETYPE, "vnd.android.cursor.item/photo");
                    InputStream is = new FileInputStream(head_file);
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    is.close();
                    values.put(Photo.PHOTO, buffer);
                    if(mstringvalues.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                                new String[]{String.valueOf(mstringvalues.getDataid())});
                    }
                    values.clear();
                    head_file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 公司
        int num = 0;
        // Company and title again build one organization row; num records whether either was
        // present.
        mstringvalues = contactBean.getCompanyName();
        StringValues title = contactBean.getCompanyJob();
        if (mstringvalues != null) {
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
            values.put(Organization.MIMETYPE, "vnd.android.cursor.item/organization");
            values.put(Organization.COMPANY, mstringvalues.getValue());
            num++;
        }
        // 称谓
        if (title != null) {
            if (num == 0) {
                values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
                values.put(Organization.MIMETYPE, "vnd.android.cursor.item/organization");
            }
            values.put(Organization.TITLE, title.getValue());
            num++;
        }
        if (num > 0) {
            // The row is inserted when each present part is flagged isdelete(); otherwise it
            // updates by the company's data id if non-zero, else by the title's, both pointing at
            // the same organization row.
            if ((mstringvalues == null || mstringvalues.isdelete()) && (title == null || title.isdelete()))
                resolver.insert(dataUri, values);
            else if (mstringvalues != null && mstringvalues.getDataid() != 0)
                resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                        new String[]{String.valueOf(mstringvalues.getDataid())});
            else if (title != null)
                resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                        new String[]{String.valueOf(title.getDataid())});
            values.clear();
        }

        // IM
        lable_values_list = contactBean.getImData();
        if (lable_values_list != null && lable_values_list.size() > 0) {
            for (LableValues item : lable_values_list) {
                if (item != null) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
                    values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/im");
                    values.put(Im.PROTOCOL, item.getLabletype());
                    values.put(Im.DATA, item.getValue());
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                                new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }
        // 昵称
        mstringvalues = contactBean.getNickname();
        // Nickname and note are written only with a non-empty value, then inserted or updated by
        // data id according to isdelete().
        if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
            values.put(Nickname.MIMETYPE, "vnd.android.cursor.item/nickname");
            values.put(Nickname.NAME, mstringvalues.getValue());
            if (mstringvalues.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                        new String[]{String.valueOf(mstringvalues.getDataid())});
            }
            values.clear();
        }

        // 备注
        mstringvalues = contactBean.getNote();
        if (mstringvalues != null && mstringvalues.getValue() != null && !mstringvalues.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
            values.put(Note.MIMETYPE, "vnd.android.cursor.item/note");
            values.put(Note.NOTE, mstringvalues.getValue());
            if (mstringvalues.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                        new String[]{String.valueOf(mstringvalues.getDataid())});
            }
            values.clear();
        }
        // 地址
        lable_values_list = contactBean.getAddressData();
        if (lable_values_list != null && lable_values_list.size() > 0) {
            for (LableValues item : lable_values_list) {
                if (item != null) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
                    values.put(StructuredPostal.MIMETYPE, "vnd.android.cursor.item/postal-address_v2");
                    values.put(StructuredPostal.FORMATTED_ADDRESS, item.getValue());
                    values.put(StructuredPostal.TYPE, item.getLabletype());
                    // Addresses, websites and events follow the same rule: isdelete() inserts,
                    // anything else updates the row with the item's data id.
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                                new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        // website
        List<StringValues> mstringvalues_list = contactBean.getWebsiteData();
        if (mstringvalues_list != null && mstringvalues_list.size() > 0) {
            for (StringValues item : mstringvalues_list) {
                // Empty website entries are skipped entirely, so clearing a URL this way leaves
                // the stored row unchanged.
                if (item != null && item.getValue() != null && !item.getValue().isEmpty()) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
                    values.put(Website.MIMETYPE, "vnd.android.cursor.item/website");
                    values.put(Website.URL, item.getValue());
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                                new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        // Event
        lable_values_list = contactBean.getEventData();
        if (lable_values_list != null && lable_values_list.size() > 0) {
            for (LableValues item : lable_values_list) {
                if (item != null) {
                    values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
                    values.put(Event.MIMETYPE, "vnd.android.cursor.item/contact_event");
                    values.put(Event.START_DATE, item.getValue());
                    values.put(Event.TYPE, item.getLabletype());
                    // Event rows are matched by the item's data id on update; a data id of 0
                    // matches no provider row.
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Contacts.Data._ID + "=?",
                                new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }
        // Individual insert and update results are not checked, so true only means no raw-contact
        // creation failure occurred.
        return true;
    }
}
