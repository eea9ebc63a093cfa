/*
 * Loads pages of contact records from ContactStore and hands them to an IConsumer through
 * RxHelper. It also reports the contact count and size as AppStorageInfo, removes contact rows by
 * ID, and copies a ContactBean field by field into a ContactViewBean. load runs fetch, which
 * queries with the request's offset and limit plus the optional filter, and deliver then passes
 * any non-null list to the consumer. Each query, count and removal creates its own new
 * ContactStore.
 */
package app.contact;

import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.bean.ContactViewBean;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;

import request.DeleteRequest;
import request.LoadRequest;

import app.media.ContactStore;
import app.media.DataSource2;

import java.util.Collection;
import java.util.List;

import log.Logger;

import rx.RxHelper;

import loader.AppLoader;
import loader.AppStorageInfo;

public class ContactLoader extends AppLoader<List<ContactBean>> {
    /**
     * Filter passed to queryFiltered; it stays null when the object is built with the no-arg
     * constructor, so queries then pass null.
     */
    private String filter;
    private DataSource2<ContactBean> source;

    /**
     * Only this constructor assigns source; the filter constructor leaves it null.
     */
    public ContactLoader() {
        this.source = new ContactStore();
    }

    public ContactLoader(String numtype) {
        this.filter = numtype;
    }

    @Override
    public void load(LoadRequest request, IConsumer<List<ContactBean>> result) {
        // RxHelper receives the request, fetch as the function that produces the result, and
        // deliver as the callback for that result; fetch ignores its second argument.
        new RxHelper<>().subscribeFunction(request, i -> fetch(request,i),
                i->deliver(result,i));
    }

    /**
     * 获取联系人
     * @param request 联系人请求参数
     * @return list
     */
    private Object fetch(LoadRequest request,Object i) {
        return queryContacts(request);
    }
    private static void deliver(IConsumer<List<ContactBean>> result,Object i){
        // A null result is dropped, so in that case the consumer is never called.
        if (null!=i){
            // Unchecked cast that relies on fetch returning the List<ContactBean> built by
            // queryContacts.
            List<ContactBean> list=(List<ContactBean>)i;
            result.accept(list);
        }
    }

    /**
     * 根据条件获取联系人
     */
    private List<ContactBean> queryContacts(LoadRequest request) {
        return new ContactStore().queryFiltered(request.getOffset(), request.getLimit(), filter);
    }

    @Override
    public void loadBuckets(IConsumer<Collection<BucketResponseData>> result) {

    }


    @Override
    public AppStorageInfo getStorageInfo() {
        DataSource2<ContactBean> dataSource2 = new ContactStore();
        AppStorageInfo appStorageInfo = new AppStorageInfo();
        try {
            // getCount gives the count at index 0 and the size at index 1; if it throws, the
            // returned info keeps whatever values a new AppStorageInfo starts with.
            long[] longs = dataSource2.getCount();
            appStorageInfo.setCount(longs[0]);
            appStorageInfo.setSize(longs[1]);
        } catch (SecurityException s) {
            // SecurityException is logged apart from other failures; neither is rethrown, so
            // callers always get an AppStorageInfo back.
            Logger.e("", "get contact count security ex:" + s.getMessage());
        } catch (Exception e) {
            Logger.e("", "get contact count  ex:" + e.getMessage());
        }

        return appStorageInfo;
    }



    @Override
    public void delete(DeleteRequest param) {
    }

    /**
     * 删除某个联系人
     *
     * @param idString 数据库ID 或数据库集合
     * @param rawIdString RawContact ID 或RawContact ID集合
     */
    public boolean hasContact(String idString, String rawIdString) {

        ContactStore contactStore = new ContactStore();
        // Removes the contacts given by database IDs and RawContact IDs through
        // deleteContactRecords and returns its result; a SecurityException yields false instead of
        // propagating.
        try {
            return contactStore.deleteContactRecords(idString, rawIdString);
        } catch (SecurityException s) {
            return false;
        }
    }

    public ContactViewBean toViewBean(ContactBean contactBean) {

        // Copies each listed property one to one, including both the ID and RowContactId; a new
        // ContactBean field reaches the view only if it is added here.
        ContactViewBean bean = new ContactViewBean();
        bean.setAddressData(contactBean.getAddressData());
        bean.setCompanyJob(contactBean.getCompanyJob());
        bean.setCompanyName(contactBean.getCompanyName());
        bean.setDisplayname(contactBean.getDisplayname());
        bean.setEmailData(contactBean.getEmailData());
        bean.setEventData(contactBean.getEventData());
        bean.setFirstName(contactBean.getFirstName());
        bean.setFirstPhoneticize(contactBean.getFirstPhoneticize());
        bean.setHeadImage(contactBean.getHeadImage());
        bean.setId(contactBean.getId());
        bean.setImage(contactBean.isImage());
        bean.setImData(contactBean.getImData());
        bean.setLastName(contactBean.getLastName());
        bean.setLastPhoneticize(contactBean.getLastPhoneticize());
        bean.setMiddleName(contactBean.getMiddleName());
        bean.setMiddlePhoneticize(contactBean.getMiddlePhoneticize());
        bean.setNamePostfix(contactBean.getNamePostfix());
        bean.setNamePrefix(contactBean.getNamePrefix());
        bean.setNickname(contactBean.getNickname());
        bean.setNote(contactBean.getNote());
        bean.setPhoneData(contactBean.getPhoneData());
        bean.setRelationData(contactBean.getRelationData());
        bean.setRowContactId(contactBean.getRowContactId());
        bean.setStructuredname(contactBean.getStructuredname());
        bean.setWebsiteData(contactBean.getWebsiteData());

        return bean;

    }
}
