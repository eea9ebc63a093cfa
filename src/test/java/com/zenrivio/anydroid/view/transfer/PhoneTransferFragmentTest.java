package com.zenrivio.anydroid.view.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
