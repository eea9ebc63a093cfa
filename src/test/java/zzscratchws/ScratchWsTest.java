package zzscratchws;

import android.app.Activity;
import android.content.*;
import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import java.time.Duration;
import com.zenrivio.commonsharelib.BeatManager;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenrivio.commonsharelib")
public class ScratchWsTest {
    @Test
    public void clock() throws Exception {
        long a = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(a + 100000);
        System.out.println("sys " + a + " -> " + System.currentTimeMillis() + " uptime " + SystemClock.uptimeMillis());
        final String[] got = {null};
        BeatManager.getInstance().setBeatOberver(new com.zenrivio.commonsharelib.CustomObserver<Object>(o -> got[0] = "" + o));
        BeatManager.getInstance().openOrCloseBeatLister(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        System.out.println("after advance " + System.currentTimeMillis());
        for (int i = 0; i < 50 && got[0] == null; i++) Thread.sleep(100);
        System.out.println("beat got " + got[0] + " timeout=" + BeatManager.getInstance().isBeatTimeout());
    }
    @Test
    public void receiver() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            act.registerReceiver(new BroadcastReceiver() { public void onReceive(Context c, Intent i) {} }, new IntentFilter("com.x.CUSTOM"));
            System.out.println("custom registered without flag OK");
        } catch (Exception e) { System.out.println("custom register threw " + e); }
    }
}
