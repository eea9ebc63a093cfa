package com.zenrivio.anydroid.view.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;
import app.transfer.db.TransferSessionDao;
import model.SessionRecord;
import model.TransferRecord;
import net.moyokoo.diooto.ImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Transfer tab as the app opens on it: not connected, with its connect button.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTransferFragmentTest {

    @Test
    public void connectButtonOpensTheScanner() {
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) {
            // what the start itself opened
        }
        View tab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhoneTransferFragment) {
                tab = fragment.getView();
            }
        }
        assertTrue(tab.isShown());
        assertEquals("Connect to a computer or browser", ((TextView) tab.findViewById(R.id.title)).getText().toString());
        assertEquals("Not connected", ((TextView) tab.findViewById(R.id.status)).getText().toString());
        assertTrue(tab.findViewById(R.id.device_select_icon).isShown());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.confirm_layout).getVisibility());

        tab.findViewById(R.id.device_select_icon).performClick();
        Intent scanner = shadow.getNextStartedActivity();
        assertEquals("com.zenrivio.anydroid.view.connect.MyQrActivity", scanner.getComponent().getClassName());
        assertTrue(scanner.getBooleanExtra("result", false));
    }

    @Test
    public void aReceivedPhotoNextToAContactOpensInTheViewer() throws Exception {
        // An earlier session with a browser: a contact, then a photo, both received.
        SessionRecord session = new SessionRecord();
        session.setGroupId("g1");
        session.setDeviceId("201");
        session.setTime(System.currentTimeMillis());
        DatabaseGateway.getInstance().insert(new TransferSessionDao(), session);
        File photo = new File(Environment.getExternalStorageDirectory(), "Download/beach.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String[] nameAndPath : new String[][]{{"Ann", "contact://{\"data2\":\"Ann\",\"data3\":\"555\"}"}, {"beach.png", photo.getPath()}}) {
            TransferRecord record = new TransferRecord();
            record.setGroupId("g1");
            record.setMemberId("m-" + nameAndPath[0]);
            record.setName(nameAndPath[0]);
            record.setPath(nameAndPath[1]);
            record.setState(5);
            DatabaseGateway.getInstance().insert(new TransferHistoryDao(), record);
        }
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), ClientWebTransferActivity.class).putExtra("deviceId", "201");
        ClientWebTransferActivity screen = Robolectric.buildActivity(ClientWebTransferActivity.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.transfer_recycler);
        for (int i = 0; i < 200 && list.getChildCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        // A title row, the contact, the photo.
        assertEquals(3, list.getChildCount());
        assertEquals("Ann", ((TextView) list.getChildAt(1).findViewById(R.id.file_name)).getText().toString());
        list.getChildAt(2).findViewById(R.id.checkbox_area).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
    }
}
