package com.elmevio.floatingview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The floating player's frame: a drag moves it and the release sends it to the nearer side edge;
 * a tap without movement still reaches the child it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingMagnetViewTest {
    private FloatingMagnetView view;
    private final AtomicInteger clicks = new AtomicInteger();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent, new FrameLayout.LayoutParams(1000, 2000));
        view = new FloatingMagnetView(activity, null);
        View child = new View(activity);
        child.setOnClickListener(v -> clicks.incrementAndGet());
        view.addView(child, new FrameLayout.LayoutParams(200, 100));
        parent.addView(view, new FrameLayout.LayoutParams(200, 100, Gravity.TOP | Gravity.START));
        idle();
    }

    @Test
    public void dragReleasesToTheNearerSide() {
        drag(50, 50, 750, 850);
        assertEquals(800f, view.getX(), 0.5f);
        assertEquals(800f, view.getY(), 0.5f);

        drag(850, 850, 300, 3000);
        assertEquals(0f, view.getX(), 0.5f);
        // Kept inside the parent's height.
        assertEquals(1900f, view.getY(), 0.5f);
        assertEquals(0, clicks.get());
    }

    @Test
    public void tapReachesTheChild() {
        touch(MotionEvent.ACTION_DOWN, 60, 40);
        touch(MotionEvent.ACTION_UP, 61, 40);
        idle();
        assertEquals(1, clicks.get());
        assertEquals(0f, view.getX(), 0.5f);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    /** Coordinates are raw (screen) ones; the event is given in the view's own frame. */
    private void touch(int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        event.offsetLocation(-view.getX(), -view.getY());
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
