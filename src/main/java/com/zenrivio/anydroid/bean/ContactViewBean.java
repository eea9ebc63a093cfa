package com.zenrivio.anydroid.bean;

/**
 * A contact as shown in the contact lists, with its selection state.
 */
public class ContactViewBean extends ContactBean {
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
