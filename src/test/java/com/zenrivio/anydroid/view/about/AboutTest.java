package com.zenrivio.anydroid.view.about;

import static com.zenrivio.anydroid.view.about.VersionServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.stub.version.VersionServer;
import com.zenrivio.anydroid.view.dialog.NewVersionDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The about screen, opened from the drawer of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Rule
    public VersionServerRule versions = new VersionServerRule();

    private AboutActivity openAbout() {
        // Checked automatically a moment ago, so only the user's check reaches the server
        VersionServerRule.lastCheckedAt(System.currentTimeMillis());
        return Robolectric.buildActivity(AboutActivity.class,
                VersionServerRule.fromDrawer(VersionServerRule.launch(), R.id.menu_version)).setup().get();
    }

    @Test
    public void aboutShowsTheAppVersion() {
        AboutActivity about = openAbout();
        assertEquals("About " + VersionServerRule.APP_VERSION,
                ((TextView) about.findViewById(R.id.app_versionName)).getText().toString());
    }

    @Test
    public void checkSaysUpToDateWhenTheServerHasNothingNewer() throws Exception {
        VersionServer server = versions.start(VersionServerRule.APP_VERSION);
        AboutActivity about = openAbout();
        about.findViewById(R.id.btn_loading).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDailog);

        assertTrue(await(() -> about.getString(R.string.about_noupdate).equals(ShadowToast.getTextOfLatestToast())));
        Map<String, String> form = server.checks().get(0);
        assertEquals("android", form.get("platform"));
        assertEquals(VersionServerRule.APP_VERSION, form.get("version"));
        assertEquals("en", form.get("lang"));
        assertTrue(await(() -> !loading.isShowing()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDailog);
    }

    @Test
    public void checkShowsTheNewVersionDialogWhenTheServerHasANewerOne() throws Exception {
        versions.start("1.10.0");
        AboutActivity about = openAbout();
        about.findViewById(R.id.btn_loading).performClick();

        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(about.getString(R.string.new_version_title),
                ((TextView) dialog.findViewById(androidx.media.R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(com.flyco.tablayout.R.id.content)).getText().toString().contains("1.10.0"));
        assertFalse(about.getString(R.string.about_noupdate).equals(ShadowToast.getTextOfLatestToast()));
    }
}
