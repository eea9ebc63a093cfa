package com.zenrivio.anydroid.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.TransferAskDialogResult;
import com.zenrivio.anydroid.view.explore.ExploreFragment;
import com.zenrivio.anydroid.view.login.LoginManager;
import com.zenrivio.anydroid.view.transfer.PhoneTransferFragment;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The app starts as Android starts it: the launcher, MainActivity with its tabs and drawer, the way out, a dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void noUpdateCheckDue() {
        // A check made just now keeps the start-up update check from asking the version server.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zenrivio.anydroid", Context.MODE_PRIVATE)
                .edit().putLong("checktime", System.currentTimeMillis()).commit();
    }

    @Test
    public void launcherOpensMainActivityWithTabsAndDrawer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());

        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Transfer", text(main, R.id.rbCloudTransfer));
        assertEquals("Explore", text(main, R.id.rbTool));
        assertEquals("Transfer", text(main, R.id.tvTitle));
        assertTrue(shownPage(main) instanceof PhoneTransferFragment);
        // Starting no longer sends the user to the app's settings page.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        }

        main.findViewById(R.id.vMiddle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Explore", text(main, R.id.tvTitle));
        assertTrue(shownPage(main) instanceof ExploreFragment);

        main.findViewById(R.id.menuImgBtn).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn.
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(main.findViewById(R.id.drawer_layout_content)); frame++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.drawer_layout_content)));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("[]", pressBack(main).toString());
        assertFalse(main.isFinishing());
        // Two seconds later the first press no longer counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[]", pressBack(main).toString());
        assertFalse(main.isFinishing());
        assertEquals("[0]", pressBack(main).toString());
        assertTrue(main.isFinishing());
        // The press count is static: its pending reset runs, so later tests start with no press counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void backTwiceLeavesTheAppWhenTheRunHasNoUsageRecord() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logged in after the start: this run recorded nothing to send.
        LoginManager.getInstance().setLoginState(true);
        try {
            pressBack(main);
            assertEquals("[0]", pressBack(main).toString());
            assertTrue(main.isFinishing());
        } finally {
            LoginManager.getInstance().setLoginState(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    @Test
    public void transferAskDialogAcceptsAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("type", "transfer_ask").putExtra("groupId", "g1").putExtra("deviceName", "Pixel")
                .putExtra("totalCount", 3L).putExtra("ip", "127.0.0.1:9066");
        DialogActivity dialogActivity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Receive files", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Pixel wants to send you 3 files", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        try {
            dialog.findViewById(R.id.confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(answers);
        }
        assertEquals(1, answers.results.size());
        assertEquals("g1", answers.results.get(0).getGroupId());
        assertTrue(answers.results.get(0).isAllow());
        assertTrue(dialogActivity.isFinishing());
    }

    @Test
    public void permissionActivityAsksForTheListedPermissionsAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
                .putExtra("permissionKind", "permissions").putExtra("permissionRequire", "[\"android.permission.READ_SMS\"]");
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(222, request.requestCode);
        assertEquals("[android.permission.READ_SMS]", java.util.Arrays.toString(request.requestedPermissions));
        asking.onRequestPermissionsResult(222, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());

        // An empty list asks for nothing.
        intent.putExtra("permissionRequire", "null");
        PermissionActivity empty = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertEquals(null, shadowOf(empty).getLastRequestedPermission());
        assertTrue(empty.isFinishing());
    }

    public static class Answers {
        final List<TransferAskDialogResult> results = new ArrayList<>();

        @Subscribe
        public void onEvent(TransferAskDialogResult result) {
            results.add(result);
        }
    }

    /** One back press; returns the System.exit statuses it asked for, caught instead of ending the test run. */
    private static List<Integer> pressBack(MainActivity main) {
        List<Integer> exits = new ArrayList<>();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException exit) {
            // the app left
        } finally {
            System.setSecurityManager(previous);
        }
        return exits;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Fragment shownPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragment_homepage_fl && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
