package com.zenrivio.anydroid.model.permission;

import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static com.zenrivio.anydroid.model.media.PhoneServer.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.activity.PermissionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The permission routes and the permission screen they open on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PermissionRoutesTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The permission screen the route opened, started as Android starts it. */
    private PermissionActivity openedScreen(String kind) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(kind, intent.getStringExtra("permissionKind"));
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    @Test
    public void checkPermissionAsksOnThePermissionScreenUntilGranted() throws Exception {
        String check = "{\"permissions\":[{\"id\":\"CAMERA\"},{\"id\":\"READ_SMS\"},{\"id\":\"FLY\"}]}";
        assertEquals("{\"available\":false}", post("/checkpermission", check).text());

        PermissionActivity screen = openedScreen("permissions");
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_SMS}, request.requestedPermissions);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        shadowOf(app).clearNextStartedActivities();

        assertEquals("{\"available\":true}", post("/checkpermission", check).text());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(400, post("/checkpermission", "{\"permissions\":[{\"id\":\"FLY\"}]}").code);

        // The user can also change them by hand on the app's settings page.
        assertEquals("{}", get("/permissionsettings").text());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenrivio.anydroid", settings.getDataString());
    }

    @Test
    public void secondarySdcardIsPickedOnThePermissionScreen() throws Exception {
        assertEquals("{\"available\":false}", get("/checksecondarysdcardsettings").text());

        PermissionActivity screen = openedScreen("secondary_sdcard");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A")));
        assertTrue(screen.isFinishing());
        shadowOf(app).clearNextStartedActivities();

        assertEquals("{\"available\":true}", get("/checksecondarysdcardsettings").text());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
