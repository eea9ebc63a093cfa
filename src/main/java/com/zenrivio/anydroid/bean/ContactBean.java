/*
 * Plain holder for one contact's data, with a getter and setter per field and no other logic.
 * Single-valued parts use StringValues, and multi-valued parts such as phones, emails, IM
 * accounts, events, addresses and relations use lists of LableValues. Websites use a list of
 * StringValues. Every object or list field starts as null, isImage as false and rowContactId as 0
 * until a setter runs.
 */
package com.zenrivio.anydroid.bean;

import java.util.List;

public class ContactBean {
    // 一个联系人的唯一标示
    private String id;
    /**
     * An int kept apart from the String id; nothing in this class ties the two together.
     */
    private int rowContactId;
    // 显示名称
    private StringValues displayname;
    // 名字
    private StringValues firstName;
    // 中间名
    private StringValues middleName;
    // 姓
    private StringValues lastName;
    // 名字之前
    private StringValues namePrefix;
    // 名字之后
    private StringValues namePostfix;
    // first拼音
    private StringValues firstPhoneticize;
    // mind拼音
    private StringValues middlePhoneticize;
    // last拼音
    private StringValues lastPhoneticize;
    // 昵称
    private StringValues nickname;
    // 公司
    private StringValues companyName;
    // 职位
    private StringValues companyJob;
    // 备注
    private StringValues note;
    // 是否有头像
    private boolean isImage;
    // 头像数据
    private StringValues headImage;
    // 电话号码
    private List<LableValues> phoneData;
    // 邮箱地址
    private List<LableValues> emailData;
    // 聊天工具（AIM、ICQ 等等）
    private List<LableValues> imData;
    // 网站
    private List<StringValues> websiteData;
    // 生日、日历事件信息
    private List<LableValues> eventData;
    // 地址
    private List<LableValues> addressData;

    /**
     * Set and read independently of displayname and the separate name part fields; nothing here
     * derives one from the others.
     */
    private StringValues structuredname;

    /**
     * Handled the same way as the other labeled lists: a List of LableValues stored and returned
     * as is.
     */
    private List<LableValues> relationData;

    /**
     * List getters return the stored list itself, which may be null, so changes made through it
     * show up in the bean.
     */
    public List<LableValues> getAddressData() {
        return addressData;
    }

    public StringValues getCompanyJob() {
        return companyJob;
    }

    public StringValues getCompanyName() {
        return companyName;
    }

    public StringValues getDisplayname() {
        return displayname;
    }

    public List<LableValues> getEmailData() {
        return emailData;
    }

    public List<LableValues> getEventData() {
        return eventData;
    }

    public StringValues getFirstName() {
        return firstName;
    }

    public StringValues getFirstPhoneticize() {
        return firstPhoneticize;
    }

    public StringValues getHeadImage() {
        return headImage;
    }

    public String getId() {
        return id;
    }

    public List<LableValues> getImData() {
        return imData;
    }

    public StringValues getLastName() {
        return lastName;
    }

    public StringValues getLastPhoneticize() {
        return lastPhoneticize;
    }

    public StringValues getMiddleName() {
        return middleName;
    }

    public StringValues getMiddlePhoneticize() {
        return middlePhoneticize;
    }

    public StringValues getNamePostfix() {
        return namePostfix;
    }

    public StringValues getNamePrefix() {
        return namePrefix;
    }

    public StringValues getNickname() {
        return nickname;
    }

    public StringValues getNote() {
        return note;
    }

    public List<LableValues> getPhoneData() {
        return phoneData;
    }

    public List<LableValues> getRelationData() {
        return relationData;
    }

    public int getRowContactId() {
        return rowContactId;
    }

    public StringValues getStructuredname() {
        return structuredname;
    }

    /**
     * Unlike the other multi-valued fields, website entries are StringValues rather than
     * LableValues.
     */
    public List<StringValues> getWebsiteData() {
        return websiteData;
    }

    /**
     * Only reports the stored flag; it is not computed from headImage.
     */
    public boolean isImage() {
        return isImage;
    }

    /**
     * List setters keep the caller's list by reference, so later changes to that list also change
     * the bean.
     */
    public void setAddressData(List<LableValues> addressData) {
        this.addressData = addressData;
    }

    public void setCompanyJob(StringValues companyJob) {
        this.companyJob = companyJob;
    }

    public void setCompanyName(StringValues companyName) {
        this.companyName = companyName;
    }

    /**
     * Stores the value as given; first, middle and last names are not combined into it here.
     */
    public void setDisplayname(StringValues displayname) {
        this.displayname = displayname;
    }

    public void setEmailData(List<LableValues> emailData) {
        this.emailData = emailData;
    }

    public void setEventData(List<LableValues> eventData) {
        this.eventData = eventData;
    }

    public void setFirstName(StringValues firstName) {
        this.firstName = firstName;
    }

    public void setFirstPhoneticize(StringValues firstPhoneticize) {
        this.firstPhoneticize = firstPhoneticize;
    }

    public void setHeadImage(StringValues headImage) {
        this.headImage = headImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImData(List<LableValues> imData) {
        this.imData = imData;
    }

    /**
     * Sets only the flag and leaves headImage unchanged, so callers must keep the two in step
     * themselves.
     */
    public void setImage(boolean image) {
        isImage = image;
    }

    public void setLastName(StringValues lastName) {
        this.lastName = lastName;
    }

    public void setLastPhoneticize(StringValues lastPhoneticize) {
        this.lastPhoneticize = lastPhoneticize;
    }

    public void setMiddleName(StringValues middleName) {
        this.middleName = middleName;
    }

    public void setMiddlePhoneticize(StringValues middlePhoneticize) {
        this.middlePhoneticize = middlePhoneticize;
    }

    public void setNamePostfix(StringValues namePostfix) {
        this.namePostfix = namePostfix;
    }

    public void setNamePrefix(StringValues namePrefix) {
        this.namePrefix = namePrefix;
    }

    public void setNickname(StringValues nickname) {
        this.nickname = nickname;
    }

    public void setNote(StringValues note) {
        this.note = note;
    }

    /**
     * Passing null clears the numbers; nothing here replaces it with an empty list.
     */
    public void setPhoneData(List<LableValues> phoneData) {
        this.phoneData = phoneData;
    }

    public void setRelationData(List<LableValues> relationData) {
        this.relationData = relationData;
    }

    public void setRowContactId(int rowContactId) {
        this.rowContactId = rowContactId;
    }

    public void setStructuredname(StringValues structuredname) {
        this.structuredname = structuredname;
    }

    /**
     * Takes List<StringValues>, so it cannot accept the LableValues lists used by the other list
     * setters.
     */
    public void setWebsiteData(List<StringValues> websiteData) {
        this.websiteData = websiteData;
    }
}
