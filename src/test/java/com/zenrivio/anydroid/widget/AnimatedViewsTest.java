package com.zenrivio.anydroid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zenrivio.anydroid.view.customcontrol.RadarView;
import com.zenrivio.protocol.ProgressDataType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The drawing loops of the transfer bars and the radar. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedViewsTest {

    @Test
    public void theTransferBarsStartOnceSizedAndRunOneLoopAfterAClear() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        int[] ticks = {0};
        ProgressAnimView bars = new ProgressAnimView(screen) {
            @Override
            public void invalidate() {
                ticks[0]++;
                super.invalidate();
            }
        };
        screen.setContentView(bars, new FrameLayout.LayoutParams(0, 0));
        // Progress before the view has a size.
        bars.setProgress(10, ProgressDataType.send);
        idle(300);
        bars.setLayoutParams(new FrameLayout.LayoutParams(900, 100));
        idle(0);
        ticks[0] = 0;
        bars.setProgress(20, ProgressDataType.send);
        idle(300);
        int oneLoop = ticks[0];
        assertTrue("ticks " + oneLoop, oneLoop >= 10);

        bars.clearAnim();
        bars.setProgress(0, ProgressDataType.receive);
        ticks[0] = 0;
        idle(300);
        assertEquals(oneLoop, ticks[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRadarSweepTurnsAroundTheCentreOfANewSize() {
        RadarView radar = new RadarView(RuntimeEnvironment.getApplication());
        radar.setViewSize(100);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        radar.draw(new Canvas(picture));
        // Right of the centre the sweep starts clear just below and ends green just above.
        assertTrue(Color.green(picture.getPixel(60, 45)) - Color.green(picture.getPixel(60, 55)) > 100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
