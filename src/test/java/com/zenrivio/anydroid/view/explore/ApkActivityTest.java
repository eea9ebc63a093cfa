package com.zenrivio.anydroid.view.explore;

import static com.zenrivio.anydroid.view.explore.ExplorePhone.category;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.rowTexts;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.settle;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.start;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.started;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The installed apps, as the Explore tab's "apk" category opens them, and their uninstall. */
@RunWith(RobolectricTestRunner.class)
public class ApkActivityTest {
    @Rule
    public ExplorePhone phone = new ExplorePhone();

    private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    private void install(String packageName, String label) throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = "1.0";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        String apk = ExplorePhone.file("apps/" + packageName + ".apk", "apk").getPath();
        app.applicationInfo.sourceDir = apk;
        app.applicationInfo.publicSourceDir = apk;
        packages.installPackage(app);
    }

    @Test
    public void listsAppsByNameAndUninstallsTheSelected() throws Exception {
        install("com.example.zed", "zed");
        install("com.example.umlaut", "Älg");
        install("com.example.alpha", "Alpha");
        ApkActivity screen = start(ApkActivity.class, category("apk"));
        RecyclerView list = screen.findViewById(R.id.rcv_video);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // By name whatever the case; names that start outside ASCII come last.
        assertEquals("Alpha, zed, Älg", rowTexts(list, R.id.name));

        // A long press selects the row, the bottom menu's delete asks the system to uninstall it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.apk_item_root).performLongClick();
        settle();
        GridView menu = screen.findViewById(R.id.gv_menu_data);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent uninstall = started(screen);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.zed", uninstall.getDataString());

        packages.deletePackage("com.example.zed");
        shadowOf(screen).receiveResult(uninstall, Activity.RESULT_OK, null);
        settle();
        assertEquals("Alpha, Älg", rowTexts(list, R.id.name));
    }
}
