package cache;

import com.zenrivio.anydroid.bean.ContactBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide contact cache filled by ContactStore: contacts by contact id, and the ids of
 * contacts that have a photo. Both maps are returned live and never null.
 */
public class ContactCache {
    private static final ContactCache instance = new ContactCache();

    private final Map<Integer, ContactBean> contacts = new HashMap<>();
    private final Map<Integer, Boolean> photoFlags = new HashMap<>();

    public static ContactCache getInstance() {
        return instance;
    }

    public Map<Integer, ContactBean> getContacts() {
        return contacts;
    }

    public Map<Integer, Boolean> getPhotoFlags() {
        return photoFlags;
    }

    public void clear() {
        contacts.clear();
        photoFlags.clear();
    }
}
