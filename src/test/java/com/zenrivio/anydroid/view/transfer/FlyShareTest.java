package com.zenrivio.anydroid.view.transfer;

import static com.zenrivio.anydroid.model.media.PhoneServer.file;
import static com.zenrivio.anydroid.model.media.PhoneServer.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.file.BuildFileMeta;
import com.zenrivio.anydroid.model.flyshare.FlyShareModel;
import com.zenrivio.anydroid.model.media.PhoneServer;
import com.zenrivio.anydroid.view.flyshare.FlyShareActivity;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Flow J: files shared as a fly-share open FlyShareActivity, whose QR code and link lead a browser
 * to the share's page and file list on this phone's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FlyShareTest {
    @Rule
    public PhoneServer phone = new PhoneServer();

    @Test
    public void theScreenShowsTheLinkTheServerAnswers() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ReflectionHelpers.ClassParameter.from(InetAddress.class, InetAddress.getByName("127.0.0.1")));
        shadowOf(wifi).setConnectionInfo(info);
        app.network.WifiSettingsStore.getInstance().refresh();

        File shared = file("Movies/trip.mp4", "video bytes");
        List<FileMetaData> list = Arrays.asList(new BuildFileMeta().getFileMetaData(shared.getPath()));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FlyShareModel model = new FlyShareModel();
        assertTrue(model.saveFlyShare("s7", list));
        model.skipToFlyShareActivity(from, "s7", list);
        Intent started = shadowOf(from).getNextStartedActivity();
        FlyShareActivity screen = Robolectric.buildActivity(FlyShareActivity.class, started).setup().get();

        ImageView qr = screen.findViewById(R.id.qrimage_view);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        screen.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("http://127.0.0.1:9066/shareindex?shareid=s7", link);

        PhoneServer.Reply page = get(link.substring("http://127.0.0.1:9066".length()));
        assertEquals(200, page.code);
        assertTrue(page.text().contains("<html") || page.text().contains("<HTML") || page.text().contains("<!"));
        PhoneServer.Reply files = get("/flysharelist?shareid=s7");
        assertEquals(200, files.code);
        assertTrue(files.text(), files.text().contains("trip.mp4"));
    }
}
