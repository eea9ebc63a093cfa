package com.zenrivio.anydroid.view.play.videoplayview;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Swipe gestures over the video: sideways seeks (type 1), up and down on the left half sets the
 * window's brightness (type 2) and on the right half the music volume (type 3). Subclasses show
 * the gestures through the hooks; onGestureEnd comes when the finger lifts.
 */
public abstract class VideoBehaviorView extends RelativeLayout implements GestureDetector.OnGestureListener {
    private static final int MAX_BRIGHTNESS = 255;
    /**
     * Milliseconds of video per pixel of a sideways swipe.
     */
    private static final int MS_PER_PIXEL = 100;

    protected AudioManager audioManager;
    private GestureDetector gestureDetector;
    private int maxVolume;
    private int startVolume;
    private int startBrightness;
    private int gestureType;

    public VideoBehaviorView(Context context) {
        super(context);
        init();
    }

    public VideoBehaviorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoBehaviorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), this);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    protected abstract void onGestureEnd(int type);

    protected abstract void onBrightnessGesture(int maxBrightness, int brightness);

    protected abstract void onVolumeGesture(int maxVolume, int volume);

    /**
     * progress is in milliseconds; a positive value goes backward.
     */
    protected abstract void onProgressGesture(int progress);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureType != 0) {
            onGestureEnd(gestureType);
            gestureType = 0;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        gestureType = 0;
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        startBrightness = currentBrightness();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (gestureType == 0) {
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                gestureType = 1;
            } else {
                gestureType = e1.getX() < getWidth() / 2f ? 2 : 3;
            }
        }
        float upShare = (e1.getY() - e2.getY()) / getHeight();
        switch (gestureType) {
            case 1:
                onProgressGesture((int) (distanceX * MS_PER_PIXEL));
                break;
            case 2:
                int brightness = clamp(startBrightness + (int) (upShare * MAX_BRIGHTNESS), MAX_BRIGHTNESS);
                if (getContext() instanceof Activity) {
                    WindowManager.LayoutParams attrs = ((Activity) getContext()).getWindow().getAttributes();
                    attrs.screenBrightness = brightness / (float) MAX_BRIGHTNESS;
                    ((Activity) getContext()).getWindow().setAttributes(attrs);
                }
                onBrightnessGesture(MAX_BRIGHTNESS, brightness);
                break;
            default:
                int volume = clamp(startVolume + Math.round(upShare * maxVolume), maxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                onVolumeGesture(maxVolume, volume);
                break;
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * The window's brightness, or the system's while the window follows it.
     */
    private int currentBrightness() {
        if (getContext() instanceof Activity) {
            float value = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            if (value >= 0) {
                return (int) (value * MAX_BRIGHTNESS);
            }
        }
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS / 2);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }
}
