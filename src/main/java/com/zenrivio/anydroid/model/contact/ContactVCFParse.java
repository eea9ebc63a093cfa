/*
 * Imports contacts from a vCard file. restoreFromVCF checks that the file exists, and parserVCard
 * parses every card with ez-vcard. Each card is mapped to a ContactBean by builConnectBean,
 * inserted through ContactStore, then given the contact id looked up from its row contact id. A
 * missing file or a file-level error yields null; a failing card is only dropped from the result.
 */
package com.zenrivio.anydroid.model.contact;

import android.text.TextUtils;

import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.bean.LableValues;
import com.zenrivio.anydroid.bean.StringValues;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Nickname;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import app.media.ContactStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactVCFParse {
    /**
     * Maps one card to a bean, setting only values and no labels. The display name is given name
     * plus family name, e.g. "Ann" and "Lee" give "Ann Lee". An empty given name falls back to the
     * family name alone.
     */
    private ContactBean builConnectBean(VCard vcard) {
        ContactBean contactBean = new ContactBean();
        StructuredName structuredName = vcard.getStructuredName();

        if (null != structuredName) {
            String displayName = structuredName.getGiven();
            String lastName = structuredName.getFamily();

            if (TextUtils.isEmpty(displayName)) {
                displayName = lastName;
            } else if (!TextUtils.isEmpty(lastName)) {
                displayName = displayName + " " + lastName;
            }

            StringValues fullName = new StringValues();
            fullName.setValue(displayName);
            contactBean.setDisplayname(fullName);
        }

        Nickname nickname = vcard.getNickname();

        if (null != nickname) {
            StringValues nicknameGetValues = new StringValues();
            // Multiple nicknames are joined with commas, e.g. "Al" and "Bert" give "Al,Bert".
            nicknameGetValues.setValue(TextUtils.join(",", nickname.getValues()));
            contactBean.setNickname(nicknameGetValues);
        }

        List<Telephone> telephones = vcard.getTelephoneNumbers();

        if (null != telephones) {
            for (Telephone tel : telephones) {
                // Phone, email, address and website lists are created on their first item, so a
                // card without them leaves the field null rather than an empty list.
                if (null == contactBean.getPhoneData()) {
                    contactBean.setPhoneData(new ArrayList<LableValues>());
                }

                LableValues lableValues = new LableValues();
                lableValues.setValue(tel.getText());

                contactBean.getPhoneData().add(lableValues);
            }
        }

        List<Email> emails = vcard.getEmails();

        if (null != emails) {
            for (Email email : emails) {
                if (null == contactBean.getEmailData()) {
                    contactBean.setEmailData(new ArrayList<LableValues>());
                }

                LableValues lableValues = new LableValues();
                lableValues.setValue(email.getValue());
                contactBean.getEmailData().add(lableValues);
            }
        }

        List<Address> addressList = vcard.getAddresses();

        if (null != addressList) {
            for (Address ite : addressList) {
                if (null == contactBean.getAddressData()) {
                    contactBean.setAddressData(new ArrayList<LableValues>());
                }

                LableValues lableValues = new LableValues();
                // Only the full street address string is kept from each address.
                lableValues.setValue(ite.getStreetAddressFull());
                contactBean.getAddressData().add(lableValues);
            }
        }

        List<Url> webiste = vcard.getUrls();

        if (null != webiste) {
            for (Url ite : webiste) {
                if (null == contactBean.getWebsiteData()) {
                    contactBean.setWebsiteData(new ArrayList<StringValues>());
                }

                StringValues website = new StringValues();
                website.setValue(ite.getValue());
                contactBean.getWebsiteData().add(website);
            }
        }

        Organization organization = vcard.getOrganization();

        if (null != organization) {
            StringValues companyName = new StringValues();
            // Organization values, such as company and unit, are joined with spaces.
            companyName.setValue(TextUtils.join(" ", organization.getValues()));
            contactBean.setCompanyName(companyName);
        }

        List<Title> titles = vcard.getTitles();

        if (null != titles) {
            // Only the first title is kept.
            for (Title title : titles) {
                StringValues titleValue = new StringValues();

                titleValue.setValue(title.getValue());
                contactBean.setCompanyJob(titleValue);
                break;
            }
        }
        return contactBean;
    }

    /**
     * Parses the whole file, closing the input stream before processing. Each bean is inserted
     * first and then given the id found from its row contact id, which stays unset when nothing is
     * found. An exception skips only that card from the result, even if its insert already ran.
     */
    private List<ContactBean> parserVCard(File vcardFile) throws IOException {
        List<VCard> vcards;
        try (FileInputStream in = new FileInputStream(vcardFile)) {
            vcards = Ezvcard.parse(in).all();
        }

        if (vcards == null) {
            return null;
        }
        List<ContactBean> result = new ArrayList<>();
        ContactStore contactService = new ContactStore();

        for (VCard ite : vcards) {
            try {
                ContactBean contactBean = builConnectBean(ite);

                insert(contactBean);
                String id = contactService.findContactId("" + contactBean.getRowContactId());

                if (!TextUtils.isEmpty(id)) {
                    contactBean.setId(id);
                }
                result.add(contactBean);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return result;
    }

    /**
     * Uses a new ContactStore per call.
     */
    public void insert(ContactBean contactBean) {
        ContactStore contactService = new ContactStore();

        contactService.insert(contactBean);
    }

    /**
     * Returns null for a missing file or on any exception during parsing.
     */
    public List<ContactBean> restoreFromVCF(String srcFileName) {
        try {
            File vcardFile = new File(srcFileName);

            if (!vcardFile.exists()) {
                return null;
            }
            return parserVCard(vcardFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
