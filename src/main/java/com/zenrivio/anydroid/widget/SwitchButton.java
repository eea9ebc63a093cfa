/*
 * Draws a pill-shaped on/off switch whose checked state is stored as the view tag rather than in a
 * field. A click runs performClick, which flips the tag. The overridden setTag then animates both
 * the background colour and the sliding white ball, and the click listener reports the new tag
 * value. onMeasure captures the size once and replays any state set earlier. Calls to setTag
 * before measurement are parked in isChecked and retried until width and height are known.
 */
package com.zenrivio.anydroid.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SwitchButton extends View {

    private Paint backgroundPaint;
    private Paint ovalBallPaint;
    private int height;
    private int width;
    private int radius;
    private boolean isChecked;
    private int normalBgColor = Color.parseColor("#EDEDED");
    private int checkedBgColor = Color.parseColor("#1B93F0");
    private RectF ballRectF;
    /**
     * Computed during field initialisation, before the constructor body runs; dp2px falls back to
     * 0 if the display metrics cannot be read.
     */
    private int ballPadding = dp2px(2);
    private CheckedListener checkedListener;

    public SwitchButton(Context context) {
        super(context);
        initView();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private int dp2px(float dip) {
        try {
            return (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
        } catch (Exception e) {
            return 0;
        }
    }

    private void initView() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(normalBgColor);


        ovalBallPaint = new Paint();
        ovalBallPaint.setAntiAlias(true);
        ovalBallPaint.setColor(Color.WHITE);

        setClickable(true);
        setFocusable(true);

        setOnClickListener(v -> {
            if (checkedListener != null) {
                checkedListener.changed((Boolean) v.getTag());
            }
        });

    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The ball is built lazily as a square inset by ballPadding at the left end, e.g. height
        // 40 and padding 4 gives (4,4)-(36,36).
        if (ballRectF == null && height > 0) {
            this.ballRectF = new RectF(ballPadding, ballPadding, height - ballPadding,
                    height - ballPadding);
        }

        RectF backgroundRectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(backgroundRectF, radius, radius, backgroundPaint);
        // Both shapes use radius, which is height / 2 from onMeasure, so the track ends and the
        // ball come out as full semicircles and a circle.
        canvas.drawRoundRect(ballRectF, radius, radius, ovalBallPaint);
    }


    public boolean isChecked() {
        // Reads the tag directly, so the result reflects the latest setTag or click even while an
        // animation is still running.
        return (Boolean) getTag();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // Size is taken only on the first measure pass with a non-zero size, so later layout
        // changes do not update width, height or radius.
        if (width == 0 || height == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            radius = height / 2;
            // Replays the state stored by an early setChecked now that the geometry exists, which
            // starts the first animation.
            setTag(isChecked);
        }

    }

    @Override
    public boolean performClick() {
        // The tag must flip before super.performClick, because the OnClickListener set in initView
        // reads the tag and must see the new value.
        setTag(!(boolean) getTag());
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        setTag(checked);
    }

    public void setCheckedBgColor(int checkedBgColor) {
        // Only stored; the paint is not updated until the next setTag starts a colour animation.
        this.checkedBgColor = checkedBgColor;
    }

    public void setCheckedListener(CheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public void setNormalBgColor(int normalBgColor) {
        this.normalBgColor = normalBgColor;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (tag == null) {
            return;
        }
        // Until measured, the state is kept in isChecked and setTag re-posts itself every 500 ms
        // until onMeasure has filled width and height.
        if (width == 0 || height == 0) {
            // Not measured yet: remember the state and apply it again later
            isChecked = (boolean) tag;
            postDelayed(() -> setTag(isChecked), 500);
            return;
        }

        // Animates from the opposite state's colour to the target colour over 200 ms, repainting
        // on each frame.
        ValueAnimator colorAnimator = ValueAnimator.ofArgb((boolean) tag ? normalBgColor :
                        checkedBgColor,
                (boolean) tag ? checkedBgColor : normalBgColor);
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.setDuration(200);
        colorAnimator.addUpdateListener(animation -> {
            backgroundPaint.setColor((Integer) animation.getAnimatedValue());
            invalidate();
        });
        colorAnimator.start();

        // The ball slides by width - height, e.g. width 80 and height 40 moves it 40 px so the
        // ball ends at x 44 to 76 with padding 4.
        ValueAnimator widthAnimator = ValueAnimator.ofInt((boolean) tag ? 0 : width - height,
                (boolean) tag ? width - height : 0);
        widthAnimator.setInterpolator(new LinearInterpolator());
        widthAnimator.setDuration(200);
        widthAnimator.addUpdateListener(animation -> {
            this.ballRectF = new RectF(ballPadding + (int) animation.getAnimatedValue(),
                    ballPadding, height - ballPadding + (int) animation.getAnimatedValue()
                    , height - ballPadding);
            invalidate();
        });
        widthAnimator.start();
    }

    public interface CheckedListener {
        void changed(boolean isChecked);
    }

}
