package com.zenrivio.anydroid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.viewmodel.connect.MainMenuVM;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * MainActivity's drawer: each item starts what MainMenuVM names for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerLayoutContentTest {
    private MainActivity activity;
    private ShadowActivity shadow;
    private DrawerLayoutContent drawer;

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("sdcard");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) {
            // what the start itself opened
        }
        drawer = activity.findViewById(R.id.drawer_layout_content);
    }

    @Test
    public void itemsStartTheirScreens() {
        assertEquals("com.zenrivio.anydroid.view.login.LoginRegisterActivity", click(R.id.menu_login).getComponent().getClassName());
        assertEquals("com.zenrivio.anydroid.view.about.AboutActivity", click(R.id.menu_version).getComponent().getClassName());

        Intent chooser = click(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = click(R.id.dev_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.dev_email_title), mail.getDataString());

        Intent web = click(R.id.dev_website);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://" + activity.getString(R.string.website), web.getDataString());
    }

    @Test
    public void connectOpensTheScannerOnceTheCameraIsAllowed() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent scan = click(R.id.scan);
        assertEquals("com.zenrivio.anydroid.view.connect.MyQrActivity", scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("result", false));

        // The radar screen's computer and web buttons hand this id to MainMenuVM.
        new MainMenuVM(activity, activity).handle(R.id.computerBtn);
        assertEquals("com.zenrivio.anydroid.view.connect.MyQrActivity", shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectAsksForTheCameraFirst() {
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        assertNull(click(R.id.scan));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertTrue(request != before);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
    }

    private Intent click(int id) {
        drawer.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivity();
    }
}
