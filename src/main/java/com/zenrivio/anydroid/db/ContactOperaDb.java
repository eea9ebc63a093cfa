/*
 * Reads, writes and deletes device contacts through the Android ContactsContract provider,
 * converting between provider rows and ContactBean objects. Reading has two phases. A page request
 * at offset "0" rebuilds the ContactCache singleton from every Data row, photo flags first and
 * then the per-mimetype fields. Each page then walks the Contacts table and returns the cached
 * bean for every row that has a display name. Writing creates or reuses a raw contact ID and then
 * inserts or updates one Data row per field through a single ContentValues that is cleared between
 * rows; insert() also posts a progress record for the UI. Later pages read the cache as the last
 * offset-"0" call left it, so that call has to come first.
 */
package com.zenrivio.anydroid.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.bean.LableValues;
import com.zenrivio.anydroid.bean.StringValues;
import cache.ContactCache;
import com.zenrivio.anydroid.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.anydroid.util.FileUtil;
import app.util2.DeviceId;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both data-access interfaces for ContactBean. Reads come from ContactCache as filled
 * by prepareData, while writes and deletes go straight to the provider; queryAll, qurery and erase
 * return null or false without touching it.
 */
public class ContactOperaDb implements IOperaDb<ContactBean>, IExOperaDb<ContactBean> {
    private static final String TAG = ContactOperaDb.class.getName();
    /**
     * Generic Data and RawContacts table URIs; delete, createContactID, internalInsertContact and
     * update all write through these two.
     */
    private Uri dataUri = ContactsContract.Data.CONTENT_URI;
    private Uri rawcontactsUri = ContactsContract.RawContacts.CONTENT_URI;
    /**
     * Aggregate Contacts table, used by checkContactIDExistence to test whether a contact ID still
     * exists.
     */
    private static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    // 联系人Phone表URI
    private static final Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    // 邮箱地址
    private static final Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    // 联系人地址
    private static final Uri addressUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;

    /**
     * Rebuilds the cache from scratch. prepareHeadImg must run before prepareContact, because
     * prepareContact copies a photo flag into a bean only at the moment it first creates that
     * bean; in the other order the flags would be read before this pass had filled them.
     */
    private void prepareData() {
        ContactCache.getInstance().clear();
        prepareHeadImg();
        prepareContact();
    }

    /**
     * Marks in the shared photo-flag map each contact ID that owns at least one photo Data row.
     * The DATA15 column is selected but never read here, so only the presence of a row counts.
     */
    private void prepareHeadImg() {
        Context context = MainApplication.getContext();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.DATA15, ContactsContract.Data.CONTACT_ID}, "mimetype='vnd.android.cursor.item/photo'", null, null);
            if (cursor != null) {
                // The result of moveToFirst is not checked: with zero photo rows the first getInt
                // throws, the catch below logs it, and the map stays as it was.
                cursor.moveToFirst();
                Map<Integer, Boolean> map = ContactCache.getInstance().getPhotoFlags();
                do {
                    Integer contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    // Several photo rows for one contact simply put true under the same key again.
                    map.put(contactId, true);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "Prepare head Img failed:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A single pass over every Data row on the device groups rows by CONTACT_ID into one
     * ContactBean each and fills the field that matches the row's mimetype. DATA1 to DATA9 are all
     * selected because the handled mimetypes give these columns different meanings; for example
     * DATA1 is the number of a phone row but the company of an organization row.
     */
    private void prepareContact() {
        Cursor cursor = null;
        try {
            cursor = MainApplication.getContext().getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data._ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3,
                                    ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6, ContactsContract.Data.DATA7, ContactsContract.Data.DATA8, ContactsContract.Data.DATA9}, null, null, null);
            // Both maps belong to the ContactCache singleton, so whatever this pass stores stays
            // visible to getContactDetail after the method returns.
            Map<Integer, ContactBean> beanMap = ContactCache.getInstance().getContacts();
            Map<Integer, Boolean> headMap = ContactCache.getInstance().getPhotoFlags();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        Integer contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        ContactBean rawContact;
                        // The query passes no sort order, so a contact's rows, possibly from
                        // several raw contacts, arrive in no set order. The bean is therefore
                        // looked up first and created only on the first row seen for that contact
                        // ID, taking its image flag from the map prepareHeadImg filled.
                        if (beanMap.containsKey(contactId)) {
                            rawContact = beanMap.get(contactId);
                        } else {
                            rawContact = new ContactBean();
                            beanMap.put(contactId, rawContact);
                            rawContact.setImage(headMap.containsKey(contactId));
                        }

                        int dataId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID));
                        String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        String data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                        String data2 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA2));
                        String data3 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                        // Only the mimetype decides how the DATA columns are read. A row whose
                        // mimetype matches no branch adds nothing, yet its bean was already
                        // created above and stays in the map.
                        if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                            StringValues structuredname = rawContact.getStructuredname();
                            // The name fields are filled only when the bean already holds a
                            // structured-name object whose value is null or empty. Once one
                            // StructuredName row with a non-empty DATA1 has been stored, later
                            // StructuredName rows of the same contact are skipped, and if
                            // getStructuredname returns null on a fresh bean this branch stores
                            // nothing.
                            if (structuredname != null && (structuredname.getValue() == null || structuredname.getValue().isEmpty())) {
                                StringValues name = new StringValues();
                                name.setValue(data1);
                                name.setDataid(dataId);
                                rawContact.setStructuredname(name);

                                // StructuredName maps DATA2 to the given name and DATA3 to the
                                // family name. The blocks below go on with DATA4 prefix, DATA5
                                // middle name, DATA6 suffix, and DATA7 to DATA9 as phonetic given,
                                // middle and family names, the same columns insert and update
                                // write back through the named StructuredName constants.
                                StringValues firstName = new StringValues();
                                firstName.setValue(data2);
                                firstName.setDataid(dataId);
                                rawContact.setFirstName(firstName);

                                StringValues lastName = new StringValues();
                                lastName.setValue(data3);
                                lastName.setDataid(dataId);
                                rawContact.setLastName(lastName);

                                String data4 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4));
                                StringValues namePrefix = new StringValues();
                                namePrefix.setValue(data4);
                                namePrefix.setDataid(dataId);
                                rawContact.setNamePrefix(namePrefix);

                                String data5 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA5));
                                StringValues middleName = new StringValues();
                                middleName.setValue(data5);
                                middleName.setDataid(dataId);
                                rawContact.setMiddleName(middleName);

                                String data6 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA6));
                                StringValues namePostfix = new StringValues();
                                namePostfix.setValue(data6);
                                namePostfix.setDataid(dataId);
                                rawContact.setNamePostfix(namePostfix);

                                String data7 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA7));
                                StringValues firstPhoneticize = new StringValues();
                                firstPhoneticize.setValue(data7);
                                firstPhoneticize.setDataid(dataId);
                                rawContact.setFirstPhoneticize(firstPhoneticize);

                                String data8 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA8));
                                StringValues middlePhoneticize = new StringValues();
                                middlePhoneticize.setValue(data8);
                                middlePhoneticize.setDataid(dataId);
                                rawContact.setMiddlePhoneticize(middlePhoneticize);

                                String data9 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA9));
                                StringValues lastPhoneticize = new StringValues();
                                lastPhoneticize.setValue(data9);
                                lastPhoneticize.setDataid(dataId);
                                rawContact.setLastPhoneticize(lastPhoneticize);
                            }
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                            // Nickname, note, photo and organization values keep only the last row
                            // seen for a contact, since each row replaces the previous object
                            // rather than appending to a list.
                            StringValues nickName = new StringValues();
                            nickName.setValue(data1);
                            nickName.setDataid(dataId);
                            rawContact.setNickname(nickName);
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            // For phones DATA1 is the number, DATA2 the numeric type and DATA3 the
                            // custom label. Example: DATA2 "2" converts to 2,
                            // Phone.getTypeLabelResource(2) gives the mobile label resource, and
                            // getLableText turns it into localized text; with DATA2 "0" the custom
                            // DATA3 text is kept instead.
                            LableValues lableInfo = getLableText(data2, ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(convertToInteger(data2, 1)), data3, data1, dataId);
                            // The list is created on a contact's first phone row and appended to
                            // afterwards, so entries follow the order in which the provider
                            // returned the rows.
                            List<LableValues> tmpPhoneList = rawContact.getPhoneData();
                            if (tmpPhoneList == null) {
                                List<LableValues> phoneList = new ArrayList<LableValues>();
                                phoneList.add(lableInfo);
                                rawContact.setPhoneData(phoneList);
                            } else {
                                tmpPhoneList.add(lableInfo);
                            }
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                            // Email rows use the same layout as phones: DATA1 is the address,
                            // DATA2 the type and DATA3 the custom label.
                            LableValues lableInfo = getLableText(data2, ContactsContract.CommonDataKinds.Email.getTypeLabelResource(convertToInteger(data2, 1)), data3, data1, dataId);
                            List<LableValues> tmpEamilList = rawContact.getEmailData();
                            if (tmpEamilList == null) {
                                List<LableValues> tmpEmailList = new ArrayList<LableValues>();
                                tmpEmailList.add(lableInfo);
                                rawContact.setEmailData(tmpEmailList);
                            } else {
                                tmpEamilList.add(lableInfo);
                            }
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                            // Only the data ID of a photo row is kept, with no value; the image
                            // bytes can be fetched separately through readContactImageHead.
                            StringValues stringValues = new StringValues();
                            stringValues.setDataid(dataId);
                            rawContact.setHeadImage(stringValues);
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {

                            // For organizations DATA1 is the company and DATA4 the job title. Both
                            // values get the same data ID, which lets update address the single
                            // organization row through whichever of the two it picks.
                            String data4 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4));
                            StringValues stringValues = new StringValues();
                            stringValues.setValue(data1);
                            stringValues.setDataid(dataId);
                            rawContact.setCompanyName(stringValues);

                            StringValues stringValues2 = new StringValues();
                            stringValues2.setValue(data4);
                            stringValues2.setDataid(dataId);
                            rawContact.setCompanyJob(stringValues2);
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                            // IM rows keep the handle in DATA1 but the protocol in DATA5, so the
                            // label text is resolved from the protocol rather than from the DATA2
                            // type.
                            String data5 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA5));
                            LableValues lable = getLableText(data2, ContactsContract.CommonDataKinds.Im.getProtocolLabelResource(convertToInteger(data5, 1)), data3, data1, dataId);
                            // The write paths store labletype in Im.PROTOCOL, so it carries the protocol.
                            lable.setLabletype(data5);
                            List<LableValues> imlist = rawContact.getImData();
                            if (imlist == null) {
                                List<LableValues> tmpIMlist = new ArrayList<LableValues>();
                                tmpIMlist.add(lable);
                                rawContact.setImData(tmpIMlist);
                            } else {
                                imlist.add(lable);
                            }
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                            StringValues noteInfo = new StringValues();
                            noteInfo.setValue(data1);
                            noteInfo.setDataid(dataId);
                            rawContact.setNote(noteInfo);
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                            // For postal rows DATA1 is the formatted address, which is also what
                            // insert and update write back through FORMATTED_ADDRESS; the split
                            // street and city columns are not read.
                            LableValues data = getLableText(data2, ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(convertToInteger(data2, 1)), data3, data1, dataId);
                            List<LableValues> tmpdata = rawContact.getAddressData();
                            if (tmpdata == null) {
                                List<LableValues> dataList = new ArrayList<LableValues>();
                                dataList.add(data);
                                rawContact.setAddressData(dataList);
                            } else {
                                tmpdata.add(data);
                            }
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                            // Websites carry no type or label here; only the URL from DATA1 and
                            // the data ID are kept.
                            List<StringValues> tmpdata = rawContact.getWebsiteData();
                            if (tmpdata == null) {
                                List<StringValues> dataList = new ArrayList<StringValues>();
                                StringValues website = new StringValues();
                                website.setValue(data1);
                                website.setDataid(dataId);
                                dataList.add(website);
                                rawContact.setWebsiteData(dataList);
                            } else {
                                StringValues website = new StringValues();
                                website.setValue(data1);
                                website.setDataid(dataId);
                                tmpdata.add(website);
                            }
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE) || mimeType.equals("vnd.com.miui.cursor.item/lunarBirthday")) {
                            // The standard Event mimetype and one extra vendor birthday mimetype
                            // both land in the event list, with DATA1 as the date and the label
                            // taken from Event.getTypeResource. Insert and update later write
                            // every event item back under the standard Event mimetype.
                            LableValues data = getLableText(data2, ContactsContract.CommonDataKinds.Event.getTypeResource(convertToInteger(data2, 1)), data3, data1, dataId);
                            List<LableValues> tmpdata = rawContact.getEventData();
                            if (tmpdata == null) {
                                List<LableValues> dataList = new ArrayList<LableValues>();
                                dataList.add(data);
                                rawContact.setEventData(dataList);
                            } else {
                                tmpdata.add(data);
                            }
                        } else if (mimeType.equals(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {
                            // Relation passes TYPE_ASSISTANT as the fallback type, but
                            // convertToInteger returns 1 for null or empty input, so the fallback
                            // applies only when DATA2 holds non-numeric text.
                            LableValues data = getLableText(data2, ContactsContract.CommonDataKinds.Relation.getTypeLabelResource(convertToInteger(data2, ContactsContract.CommonDataKinds.Relation.TYPE_ASSISTANT)), data3, data1, dataId);
                            List<LableValues> tmpdata = rawContact.getRelationData();
                            if (tmpdata == null) {
                                List<LableValues> dataList = new ArrayList<LableValues>();
                                dataList.add(data);
                                rawContact.setRelationData(dataList);
                            } else {
                                tmpdata.add(data);
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one row is logged and the loop moves on, so the error drops
                        // only that row's field; any bean created for the row stays in the cache.
                        LogMessagerUtil.logERROR(TAG, "Get item contact detail:" + e.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "Get contact detail:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns one page of contacts ordered by contact _ID, highest first. start and limit are
     * strings spliced into the sort clause. When start is "0" the cache is rebuilt first; later
     * offsets read the cache as that call left it.
     */
    @Override
    public List<ContactBean> pageQurery(String start, String limit, String extendParam) {
        LogMessagerUtil.debug(getClass(), "查询开始：" + start + "，查询数量：" + limit);

        // The test is "0".startsWith(start), which holds for start "0"; an offset such as "10" or
        // "20" skips the rebuild.
        if ("0".startsWith(start)) {
            prepareData();
        }

        List<ContactBean> contactBeans = new ArrayList<>();

        String orderIDStr = BaseColumns._ID;
        // The provider's sort-order argument carries the paging clause. Example: start "20" and
        // limit "10" give " desc limit 10 offset 20", which is appended to the _ID column name to
        // form "_id desc limit 10 offset 20".
        String limitStr = StringUtils.format(" desc limit %s offset %s", limit, start);
        String sortOrder = orderIDStr + limitStr;
        //查询数据
        Cursor cursor = null;
        try {
            cursor = MainApplication.getContext().getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContactBean contactBean = getContactDetail(cursor);
                    // Rows with no cached bean (getContactDetail returns null) or an empty display
                    // name are skipped, so a page can hold fewer than limit entries even when more
                    // contacts follow.
                    if (contactBean != null && contactBean.getDisplayname() != null
                            && !TextUtils.isEmpty(contactBean.getDisplayname().getValue())) {
                        contactBeans.add(contactBean);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogMessagerUtil.debug(getClass(), "返回数量：" + contactBeans.size());
        return contactBeans;
    }

    /**
     * Joins one Contacts row to its cached bean by contact _ID and stamps that bean in place with
     * the ID, the name raw contact ID and the display name. The object returned is the one held in
     * the cache, not a copy.
     */
    private ContactBean getContactDetail(Cursor cursor) {
        Integer contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        ContactBean contactBean = ContactCache.getInstance().getContacts().get(contactId);
        if (contactBean == null) {
            return null;
        }
        contactBean.setId("" + contactId);
        // NAME_RAW_CONTACT_ID is the raw contact whose name this Contacts row shows; update later
        // writes to this raw contact ID through getRowContactId.
        contactBean.setRowContactId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID)));
        String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        StringValues displayname = new StringValues();
        displayname.setValue(displayName);
        contactBean.setDisplayname(displayname);
        return contactBean;
    }

    /*
     *生成带类型文本的数据项
     */
    private LableValues getLableText(String labeltype, int label, String lable, String value, int dataid) {
        // Builds a labelled entry. labeltype is the raw type string, label a string resource ID
        // for that type, and lable the custom label text. The custom text is the starting value
        // and is kept when the type is "0"; any other type, null included, replaces it with the
        // resource string. Example: type "1" with Phone's resource for type 1 yields the localized
        // home label.
        LableValues lableValues = new LableValues();
        String text = lable;
        //0   自定义，显示自定义类型
        if (labeltype == null || !labeltype.equals("0")) {
            // If the resource lookup throws, for instance because the ID names no string, the
            // exception is dropped and the custom label, which may be null, is used.
            try {
                text = MainApplication.getContext().getString(label);
            } catch (Exception e) {
            }
        }
        lableValues.setLabletype(labeltype);
        lableValues.setLable(text);
        lableValues.setValue(value);
        lableValues.setDataid(dataid);
        return lableValues;
    }

    /*
     *TEXT转int
     */
    private int convertToInteger(String type, int defaultValue) {
        // Null or empty input returns 1 whatever defaultValue is; only text that fails to parse
        // returns defaultValue. Examples: "3" gives 3, "x" gives defaultValue.
        if (TextUtils.isEmpty(type)) return 1;
        try {
            int mType = Integer.parseInt(type);
            return mType;
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Always reports failure without touching the provider.
     */
    @Override
    public boolean erase() {
        return false;
    }

    /**
     * Deletes by raw contact ID. It first removes the RawContacts row whose _ID equals id; only if
     * that removed something does it remove the Data rows with that RAW_CONTACT_ID and return
     * true. A missing raw contact gives false. A SecurityException reaches the caller as a new
     * SecurityException, while any other exception is logged and gives false.
     */
    @Override
    public boolean delete(String id) {
        Context context = MainApplication.getContext();
        try {
            //删除联系人信息
            int count = context.getContentResolver().delete(rawcontactsUri, ContactsContract.RawContacts._ID + "=?", new String[]{"" + id});
            if (count > 0) {
                context.getContentResolver().delete(dataUri, ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{"" + id});
                return true;
            }
            return false;
        } catch (SecurityException e) {
            throw new SecurityException();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, e.toString());
        }
        return false;
    }

    /**
     * Deletes every raw contact aggregated under contactId with a one-operation batch that is
     * applied twice. result keeps only the second application's results, and the method returns
     * true early when that second pass reports a count above zero. Otherwise it falls back to
     * deleting rawcontactId from the RawContacts and Data tables and returns true whatever those
     * deletes removed.
     */
    public boolean delete(String rawcontactId, String contactId) {
        Context context = MainApplication.getContext();
        try {
            ContentProviderResult[] result = new ContentProviderResult[0];
            for (int i = 0; i < 2; i++) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                ContentResolver resolver = context.getContentResolver();
                operations.add(ContentProviderOperation
                        .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId})
                        .build());

                result = resolver.applyBatch(ContactsContract.AUTHORITY, operations);
                operations.clear();
            }

            if (result.length > 0 && result[0].count > 0) {
                return true;
            }

            //删除联系人信息
            context.getContentResolver().delete(rawcontactsUri, ContactsContract.RawContacts._ID + "=?", new String[]{"" + rawcontactId});
            context.getContentResolver().delete(dataUri, ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{"" + rawcontactId});
            return true;
        } catch (SecurityException e) {
            // As in the single-argument delete, permission failures propagate to the caller while
            // any other exception is logged and gives false.
            throw new SecurityException();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, e.toString());
        }
        return false;
    }

    @Override
    public List<ContactBean> queryAll() {
        return null;
    }

    @Override
    public ContactBean qurery(String id, String extendParams) {
        return null;
    }

    /**
     * counts[0] is the number of contacts pageQurery returns from offset "0" with a limit of
     * 10000, and that call also rebuilds the cache as a side effect. Contacts without a cached
     * bean or a display name are not counted, and counts[1] is never set, so it stays 0.
     */
    @Override
    public long[] getCount() {
        long[] counts = new long[2];
        try {
            List<ContactBean> list = pageQurery("0", "10000", null);
            counts[0] = list.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return counts;
    }

    /**
     * Inserts like insert() but posts no progress event, and replaces data1, the new raw contact
     * ID, with the aggregate contact _ID found through NAME_RAW_CONTACT_ID. A null from
     * internalInsertContact, meaning the raw contact could not be created, is returned as it is.
     */
    public Data insertContact(ContactBean contact) {
        Data data = internalInsertContact(contact);
        if (data == null) {
            return data;
        }
        // The selection embeds the numeric raw contact ID that internalInsertContact wrote into
        // data1. Example: raw contact 57 gives "name_raw_contact_id = 57".
        String selection = ContactsContract.Contacts.NAME_RAW_CONTACT_ID + " = " + data.getData1();
        Cursor cursor = null;
        try {
            cursor = MainApplication.getContext().getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null, selection, null, null);
            if (cursor != null) {
                // If no Contacts row exists yet for the new raw contact, moveToFirst fails, the
                // following getString throws, the catch does nothing visible, and data1 keeps the
                // raw contact ID.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                if (columnIndex != -1) {
                    data.setData1(cursor.getString(columnIndex));
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Creates the contact and then posts a succeeded receive event for the UI. It returns false
     * only when the raw contact could not be created, because the per-field inserts inside report
     * no failure.
     */
    @Override
    public boolean insert(ContactBean entity) {
        Data data = internalInsertContact(entity);
        if (data == null) return false;
        notifyUI(data);
        return true;
    }

    /**
     * Creates an empty raw contact, then inserts one Data row per present field, all through one
     * ContentValues that is cleared after every insert so that columns of one mimetype never carry
     * over into the next row. It returns a Data record holding the raw contact ID in data1, a
     * display key in data2, the first phone value in data3 and the receive progress type in data4,
     * or null only when the raw contact could not be created.
     */
    private Data internalInsertContact(ContactBean entity) {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        // values is still empty here, so the RawContacts row is inserted with no columns set.
        long rawContactId = createContactID(entity, values);
        if (rawContactId < 0) return null;

        // The StructuredName row is inserted even when every name field is empty, because
        // RAW_CONTACT_ID and MIMETYPE are put whatever the bean holds.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

        StringValues firstName = entity.getFirstName();
        if (firstName != null && firstName.getValue() != null && !firstName.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName.getValue());
        }

        StringValues lastName = entity.getLastName();
        if (lastName != null && lastName.getValue() != null && !lastName.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName.getValue());
        }

        StringValues namePrefix = entity.getNamePrefix();
        if (namePrefix != null && namePrefix.getValue() != null && !namePrefix.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, namePrefix.getValue());
        }

        StringValues middleName = entity.getMiddleName();
        if (middleName != null && middleName.getValue() != null && !middleName.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName.getValue());
        }

        StringValues namePostfix = entity.getNamePostfix();
        if (namePostfix != null && namePostfix.getValue() != null && !namePostfix.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, namePostfix.getValue());
        }


        // 联系人姓名
        StringValues structuredname = entity.getStructuredname();
        // progressKey becomes data2 of the returned record. It is taken from the display name only
        // when the bean has no structured-name object; otherwise the joined first, middle and last
        // names fill it at the end.
        String progressKey = "";
        // A non-null structured name decides DISPLAY_NAME even when its value is empty, and in
        // that case displayname is not consulted at all.
        if (structuredname != null) {
            if (structuredname.getValue() != null && !structuredname.getValue().isEmpty()) {
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, structuredname.getValue());
            }
        } else {
            StringValues displayname = entity.getDisplayname();
            if (displayname != null && displayname.getValue() != null && !displayname.getValue().isEmpty()) {
                progressKey = displayname.getValue();
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayname.getValue());
            }
        }

        StringValues firstPhoneticize = entity.getFirstPhoneticize();
        if (firstPhoneticize != null && firstPhoneticize.getValue() != null && !firstPhoneticize.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, firstPhoneticize.getValue());
        }

        StringValues middlePhoneticize = entity.getMiddlePhoneticize();
        if (middlePhoneticize != null && middlePhoneticize.getValue() != null && !middlePhoneticize.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, middlePhoneticize.getValue());
        }

        StringValues lastPhoneticize = entity.getLastPhoneticize();
        if (lastPhoneticize != null && lastPhoneticize.getValue() != null && !lastPhoneticize.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, lastPhoneticize.getValue());
        }

        // The returned URI is not checked, here or for any later field row.
        resolver.insert(dataUri, values);
        values.clear();

        String progressPath = "";
        // 联系人电话
        List<LableValues> phoneDatas = entity.getPhoneData();
        if (phoneDatas != null && phoneDatas.size() > 0) {
            // progressPath takes the first phone entry's value before de-duplication, so it can be
            // empty even when later entries carry numbers.
            LableValues phone = phoneDatas.get(0);
            progressPath = phone.getValue();
            // Numbers are de-duplicated by exact string and empty ones are dropped, with the first
            // entry's type and label kept for a repeated number. Example: "123", "123", "456"
            // yields two rows. Because the map is a HashMap, rows are written in hash order, not
            // list order.
            Map<String, LableValues> phoneMap = new HashMap<>();
            for (int i = 0; i < phoneDatas.size(); i++) {
                LableValues tmpLabel = phoneDatas.get(i);
                String value = tmpLabel.getValue();
                if (TextUtils.isEmpty(value) || phoneMap.containsKey(value)) {
                    continue;
                }
                phoneMap.put(value, tmpLabel);
            }
            for (LableValues item : phoneMap.values()) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, item.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, item.getValue());
                    // A custom label is written only for type "0", matching getLableText, which
                    // shows the stored label only for that type.
                    if ("0".equals(item.getLabletype())) {
                        values.put(ContactsContract.CommonDataKinds.Phone.LABEL, item.getLable());
                    }
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // 联系人邮箱
        List<LableValues> emailDatas = entity.getEmailData();
        if (emailDatas != null && emailDatas.size() > 0) {
            // Emails are written as listed, with no de-duplication and no check for an empty
            // address.
            for (LableValues item : emailDatas) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Email.TYPE, item.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, item.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }


        // 联系人头像
        StringValues headImagePathValues = entity.getHeadImage();
        if (headImagePathValues != null) {
            try {
                // The bean's headImage value is a relative path inside a .headImage folder under
                // the directory returned by CreateAlbum.createAnyTrans(); it names a file there,
                // not image data.
                String headImageDir = FileUtil.comebine(new CreateAlbum().createAnyTrans(), ".headImage");
                String filePath = FileUtil.comebine(headImageDir, headImagePathValues.getValue());
                File file = new File(filePath);
                // isInsideFolder compares canonical paths, so a value such as "../x" that resolves
                // outside .headImage is refused and no photo row is written.
                if (file.exists() && isInsideFolder(new File(headImageDir), file)) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    InputStream in = new FileInputStream(filePath);
                    // The buffer is sized by available() and filled by a single read call. The
                    // file is deleted only after the photo row insert returns, so an exception
                    // before that point leaves it on disk.
                    byte[] bytes = new byte[in.available()];
                    in.read(bytes);
                    in.close();
                    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes);
                    resolver.insert(dataUri, values);
                    values.clear();
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        StringValues companyName = entity.getCompanyName();
        StringValues companyJob = entity.getCompanyJob();

        // Company and title share one Organization row. orgnizationCount only records whether
        // either object is present, so a single row is inserted when at least one is non-null,
        // even if its value is null.
        int orgnizationCount = 0;
        if (companyName != null) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, companyName.getValue());
            orgnizationCount++;
        }
        if (companyJob != null) {
            if (orgnizationCount == 0) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            }
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, companyJob.getValue());
            orgnizationCount++;
        }
        if (orgnizationCount > 0) {
            resolver.insert(dataUri, values);
            values.clear();
        }

        List<LableValues> imDatas = entity.getImData();
        if (imDatas != null && imDatas.size() > 0) {
            for (LableValues item : imDatas) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, item.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Im.DATA, item.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // Nickname and note are written only when their value is non-empty.
        StringValues nickname = entity.getNickname();
        if (nickname != null && nickname.getValue() != null && !nickname.getValue().isEmpty()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Nickname.NAME, nickname.getValue());
            resolver.insert(dataUri, values);
            values.clear();
        }

        StringValues note = entity.getNote();
        if (note != null && note.getValue() != null && !note.getValue().isEmpty()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Note.NOTE, note.getValue());
            resolver.insert(dataUri, values);
            values.clear();
        }

        List<LableValues> addressDatas = entity.getAddressData();
        if (addressDatas != null && addressDatas.size() > 0) {
            for (LableValues item : addressDatas) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                    // Only the formatted address and its type are stored; unlike phones, no custom
                    // label is written for type "0".
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, item.getValue());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, item.getLabletype());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        List<StringValues> websiteDatas = entity.getWebsiteData();
        if (websiteDatas != null && websiteDatas.size() > 0) {
            for (StringValues item : websiteDatas) {
                // Website entries with an empty URL are skipped.
                if (item != null && item.getValue() != null && !item.getValue().isEmpty()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Website.URL, item.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        List<LableValues> eventDatas = entity.getEventData();
        if (eventDatas != null && eventDatas.size() > 0) {
            for (LableValues item : eventDatas) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                    // The value goes into START_DATE as given, with no date format check.
                    values.put(ContactsContract.CommonDataKinds.Event.START_DATE, item.getValue());
                    values.put(ContactsContract.CommonDataKinds.Event.TYPE, item.getLabletype());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        // Example: with no display name, first "Ann", empty middle and last "Lee", the key becomes
        // "Ann Lee".
        if (TextUtils.isEmpty(progressKey)) {
            progressKey = getProgressDisplayname(firstName, lastName, middleName);
        }
        // The new raw contact ID is also written back into the caller's bean.
        entity.setRowContactId((int) rawContactId);
        Data data = new Data();
        data.setData1("" + rawContactId);
        data.setData2(progressKey);
        data.setData3(progressPath);
        data.setData4(com.zenrivio.protocol.ProgressDataType.receive.toString());
        return data;
    }

    /**
     * Joins the non-empty parts in first, middle, last order. A space follows first and middle
     * whether or not a later part exists, so first "Ann" alone gives "Ann " with a trailing space,
     * and all-empty parts give an empty string.
     */
    private String getProgressDisplayname(StringValues firstName, StringValues lastName, StringValues middleName) {
        StringBuilder builder = new StringBuilder();
        if (firstName != null && !TextUtils.isEmpty(firstName.getValue())) {
            builder.append(firstName.getValue());
            builder.append(" ");
        }
        if (middleName != null && !TextUtils.isEmpty(middleName.getValue())) {
            builder.append(middleName.getValue());
            builder.append(" ");
        }
        if (lastName != null && !TextUtils.isEmpty(lastName.getValue())) {
            builder.append(lastName.getValue());
        }
        return builder.toString();
    }

    private void notifyUI(Data data) {
        ProgressData progressData = new ProgressData();
        progressData.setFrom("client");
        progressData.setCategory("contact");
        progressData.setMemberId(DeviceId.generateFallbackId());
        progressData.setContentLength(1);
        progressData.setType(com.zenrivio.protocol.ProgressDataType.receive);
        progressData.setTaskEnum(TaskEnum.succeed);
        progressData.setPath("contact://" + new Gson().toJson(data));
        progressData.setData(data);
        TransferProgressCacheManager.getInstance().post(progressData);
    }

    /**
     * Writes a bean back to the provider. A new raw contact is created when the ID is "0" or when
     * no Contacts row has that ID; otherwise the bean's stored raw contact ID is used, so that
     * field must have been set by an earlier read. It returns false only when a new raw contact
     * cannot be created; every field write after that goes unchecked and the result is true.
     */
    @Override
    public boolean update(ContactBean entity) {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        long rawContactId;
        // getId holds an aggregate Contacts _ID, but the existing-contact branch writes to
        // getRowContactId, the NAME_RAW_CONTACT_ID that getContactDetail stored.
        if (entity.getId().equals("0")) {
            rawContactId = createContactID(entity, values);
        } else if (checkContactIDExistence(context, entity.getId())) {
            rawContactId = entity.getRowContactId();
        } else {
            rawContactId = createContactID(entity, values);
        }
        if (rawContactId < 0) return false;

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        StringValues firstName = entity.getFirstName();
        // In this method isdelete() chooses the write mode. For the name fields only values whose
        // flag is true are put; for the fields below a true flag inserts a new row, while false
        // updates the existing row by its data ID.
        if (firstName != null && firstName.isdelete() && firstName.getValue() != null && !firstName.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName.getValue());
        }
        StringValues lastName = entity.getLastName();
        if (lastName != null && lastName.isdelete() && lastName.getValue() != null && !lastName.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName.getValue());
        }
        StringValues namePrefix = entity.getNamePrefix();
        if (namePrefix != null && namePrefix.isdelete() && namePrefix.getValue() != null && !namePrefix.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.PREFIX, namePrefix.getValue());
        }
        StringValues middleName = entity.getMiddleName();
        if (middleName != null && middleName.isdelete() && middleName.getValue() != null && !middleName.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName.getValue());
        }
        StringValues namePostfix = entity.getNamePostfix();
        if (namePostfix != null && namePostfix.isdelete() && namePostfix.getValue() != null && !namePostfix.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, namePostfix.getValue());
        }

        // 联系人姓名
        StringValues structuredname = entity.getStructuredname();
        if (structuredname != null && structuredname.isdelete()) {
            if (structuredname.getValue() != null && !structuredname.getValue().isEmpty()) {
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, structuredname.getValue());
            }
        } else {
            StringValues displayname = entity.getDisplayname();
            if (displayname != null && displayname.isdelete() && displayname.getValue() != null && !displayname.getValue().isEmpty()) {
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayname.getValue());
            }
        }

        StringValues firstPhoneticize = entity.getFirstPhoneticize();
        if (firstPhoneticize != null && firstPhoneticize.isdelete() && firstPhoneticize.getValue() != null && !firstPhoneticize.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, firstPhoneticize.getValue());
        }

        StringValues middlePhoneticize = entity.getMiddlePhoneticize();
        if (middlePhoneticize != null && middlePhoneticize.isdelete() && middlePhoneticize.getValue() != null && !middlePhoneticize.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, middlePhoneticize.getValue());
        }

        StringValues lastPhoneticize = entity.getLastPhoneticize();
        if (lastPhoneticize != null && lastPhoneticize.isdelete() && lastPhoneticize.getValue() != null && !lastPhoneticize.getValue().isEmpty()) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, lastPhoneticize.getValue());
        }

        // The name row is found by raw contact ID plus mimetype rather than by data ID, and it is
        // inserted when no such row exists, as with a freshly created raw contact. With no flagged
        // name field the update still runs, carrying only RAW_CONTACT_ID and MIMETYPE.
        if (resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(rawContactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}) == 0) {
            resolver.insert(dataUri, values);
        }
        values.clear();

        // 联系人电话
        List<LableValues> phoneDatas = entity.getPhoneData();
        if (phoneDatas != null && phoneDatas.size() > 0) {
            for (LableValues item : phoneDatas) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, item.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, item.getValue());
                    // Phones are written as listed here, with none of the de-duplication or
                    // empty-number filtering that insert applies.
                    if (item.getLabletype().equals("0")) {
                        values.put(ContactsContract.CommonDataKinds.Phone.LABEL, item.getLable());
                    }
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        // Unflagged items are matched by _ID only, so the data ID read by
                        // prepareContact must still name the same row; an ID that matches no row
                        // changes nothing.
                        resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        // 联系人邮箱
        List<LableValues> emailDatas = entity.getEmailData();
        if (emailDatas != null && emailDatas.size() > 0) {
            for (LableValues item : emailDatas) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Email.TYPE, item.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, item.getValue());
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        // 联系人头像
        StringValues headImagePathValues = entity.getHeadImage();
        if (headImagePathValues != null) {
            try {
                String headImageDir = FileUtil.comebine(new CreateAlbum().createAnyTrans(), ".headImage");
                String filePath = FileUtil.comebine(headImageDir, headImagePathValues.getValue());
                File file = new File(filePath);
                // This uses the same file lookup and canonical-path check as
                // internalInsertContact; an unflagged image replaces the bytes of the existing
                // photo row by its data ID, and the file is deleted after the write.
                if (file.exists() && isInsideFolder(new File(headImageDir), file)) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    InputStream in = new FileInputStream(filePath);
                    byte[] bytes = new byte[in.available()];
                    in.read(bytes);
                    in.close();
                    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes);
                    if (headImagePathValues.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(headImagePathValues.getDataid())});
                    }
                    values.clear();
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        StringValues companyName = entity.getCompanyName();
        StringValues companyJob = entity.getCompanyJob();

        int orgnizationCount = 0;
        if (companyName != null) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, companyName.getValue());
            orgnizationCount++;
        }
        if (companyJob != null) {
            if (orgnizationCount == 0) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            }
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, companyJob.getValue());
            orgnizationCount++;
        }
        if (orgnizationCount > 0) {
            // The organization row is inserted when neither present part refers to an existing
            // row. Otherwise it is updated by companyName's data ID when that is non-zero, else by
            // companyJob's; prepareContact gives both the same ID, so either addresses the same
            // row.
            if ((companyName == null || companyName.isdelete()) && (companyJob == null || companyJob.isdelete())) {
                resolver.insert(dataUri, values);
            } else {
                if (companyName != null && companyName.getDataid() != 0) {
                    resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(companyName.getDataid())});
                } else if (companyJob != null) {
                    resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(companyJob.getDataid())});
                }
            }
            values.clear();
        }

        List<LableValues> imDatas = entity.getImData();
        if (imDatas != null && imDatas.size() > 0) {
            for (LableValues item : imDatas) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, item.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Im.DATA, item.getValue());
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        StringValues nickname = entity.getNickname();
        // Nickname and note are written only when non-empty; clearing one in the bean leaves the
        // old provider row untouched.
        if (nickname != null && nickname.getValue() != null && !nickname.getValue().isEmpty()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Nickname.NAME, nickname.getValue());
            if (nickname.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(nickname.getDataid())});
            }
            values.clear();
        }

        StringValues note = entity.getNote();
        if (note != null && note.getValue() != null && !note.getValue().isEmpty()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Note.NOTE, note.getValue());
            if (note.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(note.getDataid())});
            }
            values.clear();
        }

        List<LableValues> addressDatas = entity.getAddressData();
        if (addressDatas != null && addressDatas.size() > 0) {
            for (LableValues item : addressDatas) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, item.getValue());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, item.getLabletype());
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        List<StringValues> websiteDatas = entity.getWebsiteData();
        if (websiteDatas != null && websiteDatas.size() > 0) {
            for (StringValues item : websiteDatas) {
                if (item != null && item.getValue() != null && !item.getValue().isEmpty()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Website.URL, item.getValue());
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        List<LableValues> eventDatas = entity.getEventData();
        if (eventDatas != null && eventDatas.size() > 0) {
            for (LableValues item : eventDatas) {
                if (item != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Event.START_DATE, item.getValue());
                    values.put(ContactsContract.CommonDataKinds.Event.TYPE, item.getLabletype());
                    if (item.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(item.getDataid())});
                    }
                    values.clear();
                }
            }
        }


        // No row is deleted here, so items missing from the bean stay in the provider.
        return true;
    }

    /**
     * Inserts a RawContacts row with the given values and returns the ID parsed from the returned
     * URI. It returns -1 when the insert or the parse throws, and callers treat any negative value
     * as failure.
     */
    private long createContactID(ContactBean entity, ContentValues values) {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        long contactID = -1;
        try {
            Uri newContactUri = resolver.insert(rawcontactsUri, values);
            contactID = ContentUris.parseId(newContactUri);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        }
        return contactID;
    }

    /**
     * True only when a Contacts row with this _ID exists and its numeric ID equals the parsed
     * argument. Example: "42" matches a row whose _ID is 42, and no row gives false.
     */
    private boolean checkContactIDExistence(Context context, String contactId) {
        boolean isOk = false;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(contactsUri, new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts._ID + "=?", new String[]{contactId}, null);
        if (cursor == null) {
            return false;
        }
        if (cursor.moveToFirst()) {
            isOk = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)) == Long.valueOf(contactId) ? true : false;
        }
        cursor.close();
        return isOk;
    }


    /**
     * Both paths are canonicalized, which resolves "..", and the folder path gets a trailing
     * separator before the prefix test. That keeps a sibling such as "/x/.headImage2/a" out of
     * "/x/.headImage", and the folder itself also fails the test.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Returns the DATA15 photo bytes of the first photo Data row whose CONTACT_ID equals the
     * argument, or null when there is none. Query exceptions are not caught and reach the caller,
     * but the cursor is still closed.
     */
    public byte[] readContactImageHead(String rowContactId) {
        Context context = MainApplication.getContext();
        byte[] datas = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.DATA15},
                    ContactsContract.Data.CONTACT_ID + "=? AND mimetype='vnd.android.cursor.item/photo'",
                    new String[]{String.valueOf(rowContactId)},
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                datas = cursor.getBlob(cursor.getColumnIndex(ContactsContract.Data.DATA15));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return datas;
    }

    /**
     * Maps a raw contact ID to the aggregate contact _ID through NAME_RAW_CONTACT_ID, the same
     * link insertContact follows. Returns null when no Contacts row names that raw contact or when
     * the query throws.
     */
    public String queryContactIdByRawContactId(String rawContactId) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        String contactId = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null, ContactsContract.Contacts.NAME_RAW_CONTACT_ID + "=?", new String[]{rawContactId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                contactId = cursor.getString(index);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactId;
    }
}
