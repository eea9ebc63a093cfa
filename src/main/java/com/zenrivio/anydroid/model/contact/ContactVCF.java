/*
 * Thin facade: getVcardFile delegates to ContactVCFGenerate and restoreFromVCF to ContactVCFParse,
 * each with a fresh helper per call and no state of its own.
 */
package com.zenrivio.anydroid.model.contact;

import com.zenrivio.anydroid.bean.ContactBean;

import java.util.List;

public class ContactVCF {
    public String getVcardFile(List<String> contactIds) {
        ContactVCFGenerate contactVCFGenerate = new ContactVCFGenerate();

        return contactVCFGenerate.getVcardFile(contactIds);
    }

    public List<ContactBean> restoreFromVCF(String srcFileName) {
        ContactVCFParse contactVCFParse = new ContactVCFParse();
        return contactVCFParse.restoreFromVCF(srcFileName);
    }
}
