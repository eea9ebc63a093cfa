/*
 * A round check box drawn by hand. Unchecked, it shows a grey outlined ring; checked, it shows a
 * filled blue circle with a white tick made of two lines around the centre. Size and centre come
 * from the first measure pass where both sizes are non-zero. Turning it on fades the fill from
 * grey to blue over 400 ms, while turning it off switches straight back. The view does not toggle
 * itself; callers change it through setChecked.
 */
package com.zenrivio.anydroid.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import app.anim.ArgbEvaluator2;

import app.util2.DisplayUtil;

public class CheckBox extends View {
    /**
     * normalPaint strokes the unchecked ring, selectPaint fills the checked circle and is
     * recoloured by the animation, and mPaint draws the white tick.
     */
    private Paint normalPaint, selectPaint, mPaint;
    private boolean checked = false;
    private int radius;
    private int centerX, centerY;
    private int width, height;
    private int selectColor = Color.parseColor("#175cff");
    private int normalColor = Color.parseColor("#CCCCCC");

    public CheckBox(Context context) {
        super(context);
        initView();
    }

    public CheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(selectColor);

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(4);
        normalPaint.setColor(normalColor);

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(4);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (checked) {
            // The circle is centred on both axes, matching the tick drawn around the centre.
            canvas.drawCircle(centerX, centerY, radius, selectPaint);
            canvas.drawLine(centerX - DisplayUtil.dpToPx(6), centerY - DisplayUtil.dpToPx(2), centerX - DisplayUtil.dpToPx(2), centerY + DisplayUtil.dpToPx(3), mPaint);
            canvas.drawLine(centerX - DisplayUtil.dpToPx(2), centerY + DisplayUtil.dpToPx(4), centerX + DisplayUtil.dpToPx(5), centerY - DisplayUtil.dpToPx(5), mPaint);
        } else {
            canvas.drawCircle(centerX, centerY, radius, normalPaint);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measure with both sizes non-zero sets the geometry; later size changes
        // are ignored. Example: a height of 48 px gives a radius of 22. Half of the 4 px stroke
        // then reaches exactly 24 px, so the ring fits inside the view.
        if (width == 0 || height == 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            centerX = width / 2;
            centerY = height / 2;
            radius = height / 2 - 2;
        }
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            if (checked) {
                ValueAnimator valueAnimator;
                // ValueAnimator.ofArgb exists from API 21. Older versions interpolate the colour
                // through ArgbEvaluator2 instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator2(), normalColor, selectColor);
                } else {
                    valueAnimator = ValueAnimator.ofArgb(normalColor, selectColor);
                }
                valueAnimator.setDuration(400);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(animation -> {
                    selectPaint.setColor((int) animation.getAnimatedValue());
                    invalidate();
                });
                valueAnimator.start();
            }
        }
        // The state is set right after the animator starts. Its frames arrive later on the UI
        // thread, so draw already sees checked as true when the first colour lands.
        this.checked = checked;
        invalidate();
    }
}
