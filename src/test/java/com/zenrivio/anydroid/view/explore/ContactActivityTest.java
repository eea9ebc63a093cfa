package com.zenrivio.anydroid.view.explore;

import static com.zenrivio.anydroid.view.explore.ExplorePhone.category;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.confirmDialog;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.settle;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.start;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.providers.FakeContactsProvider;
import com.zenrivio.anydroid.view.contact.ContactActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact list, as the Explore tab's "contact" category opens it, and deleting a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    @Rule
    public ExplorePhone phone = new ExplorePhone();
    private FakeContactsProvider contacts;

    @Before
    public void setUp() {
        contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(((TextView) row(list, i).findViewById(R.id.name)).getText());
        }
        return names.toString();
    }

    @Test
    public void listsByLetterAndDeletesTheSelected() {
        contacts.addContact("Cleo", "Stone", "5550003", null);
        contacts.addContact("Ada", "Lovelace", "5550001", null);
        contacts.addContact("Bob", "Byron", "5550002", null);
        ContactActivity screen = start(ContactActivity.class, category("contact"));
        ListView list = screen.findViewById(R.id.gv_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Ada Lovelace, Bob Byron, Cleo Stone", names(list));
        // Each letter opens with its header; the number is shown under the name.
        View bob = row(list, 1);
        assertEquals(View.VISIBLE, bob.findViewById(R.id.title).getVisibility());
        assertEquals("B", ((TextView) bob.findViewById(R.id.title)).getText().toString());
        assertEquals("5550002", ((TextView) bob.findViewById(R.id.count)).getText().toString());

        bob.findViewById(R.id.itemLinear).performLongClick();
        settle();
        GridView menu = screen.findViewById(R.id.gv_menu_data);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        confirmDialog();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Ada Lovelace, Cleo Stone", names(list));
        try (Cursor left = screen.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, left.getCount());
        }
    }
}
