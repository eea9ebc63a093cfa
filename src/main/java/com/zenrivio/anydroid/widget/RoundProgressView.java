/*
 * Shows a pie-style progress dial made of three shapes: a translucent rounded square, a white ring
 * inside it, and a light filled wedge that sweeps clockwise from the top. setMaxCount sets the
 * full scale. setAnimProgress animates the shown value toward a new one over 100 ms and redraws
 * each frame. draw renders the three shapes only while that value is below the maximum. onMeasure
 * fixes the two bounding rectangles from the first measurement, and stopAnim jumps the value to
 * the maximum so nothing is drawn.
 */
package com.zenrivio.anydroid.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;

import app.util2.DisplayUtil;

/**
 * 圆形进度
 */
public class RoundProgressView extends View {
    private Context context;
    private int width, height;
    private RectF progressRectF, bgRectF;
    private ValueAnimator progressAnim;
    /**
     * animProgress is the value currently shown, in the same units as maxCount.
     */
    private float animProgress, maxCount;
    private Paint progressPaint, outerLayerPaint, bgPaint;

    public RoundProgressView(Context context) {
        super(context);
        initView(context);
    }

    public RoundProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
    }

    private int screenX, screenY;
    private int mRingRadius;//外圈半径


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Once the value reaches maxCount the custom drawing is skipped entirely. This includes
        // after stopAnim, and while maxCount is still 0 with a non-negative value, which also
        // keeps the division below away from zero.
        if (this.animProgress < this.maxCount) {
            canvas.drawRoundRect(bgRectF, DisplayUtil.dpToPx(3), DisplayUtil.dpToPx(3), bgPaint);//画最底层矩形背景
            // The ring sits 8 dp plus its 2 dp stroke inside the half-width; for a 200 px wide
            // view at 1 px per dp that is a radius of 90.
            float bgCircleRadius = this.width / 2 - outerLayerPaint.getStrokeWidth() - DisplayUtil.dpToPx(8);
            canvas.drawCircle(screenX, screenY, bgCircleRadius, outerLayerPaint);//画外圈圆环背景
            // Degrees per unit; with maxCount 200 and animProgress 50 the wedge sweeps 1.8 times
            // 50, a quarter turn.
            float increment = 360f / this.maxCount;
            canvas.drawArc(progressRectF, -90, increment * this.animProgress, true, progressPaint);//画遮罩
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
        screenX = this.width / 2;
        screenY = this.height / 2;
        this.mRingRadius = width / 2;
        // Both rectangles are created only on the first measurement, so later size changes move
        // the centre used for the ring but not these bounds.
        if (bgRectF == null) {
            bgRectF = new RectF();
            bgRectF.left = screenX - mRingRadius;
            bgRectF.top = screenY - mRingRadius;
            // A square with side equal to the width, centred on the view; width 200 and height 300
            // give left 0, top 50, right 200, bottom 250.
            bgRectF.right = (screenX - mRingRadius) + mRingRadius * 2;//计算公式（屏幕中心点-半径）+ 直径= 右边偏移
            bgRectF.bottom = (screenY - mRingRadius) + mRingRadius * 2;
        }
        if (progressRectF == null) {
            // The wedge bounds are inset 10 dp from the background square.
            this.mRingRadius = width / 2 - DisplayUtil.dpToPx(10);
            progressRectF = new RectF();
            progressRectF.left = screenX - mRingRadius;
            progressRectF.top = screenY - mRingRadius;
            progressRectF.right = (screenX - mRingRadius) + mRingRadius * 2;//计算公式（屏幕中心点-半径）+ 直径= 右边偏移
            progressRectF.bottom = (screenY - mRingRadius) + mRingRadius * 2;
        }
    }

    public void setAnimProgress(final long progress) {
        // The paints exist only after the first call here, and draw uses them whenever the value
        // is below maxCount, so this must run before the view is drawn with a positive maximum.
        if (outerLayerPaint == null) {
            outerLayerPaint = new Paint();
            outerLayerPaint.setAntiAlias(true);   //去掉锯齿
            outerLayerPaint.setColor(Color.WHITE);
            outerLayerPaint.setStrokeWidth(DisplayUtil.dpToPx(2));
            outerLayerPaint.setStyle(Paint.Style.STROKE);

            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setColor(Color.parseColor("#C9FFFFFF"));

            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(Color.parseColor("#42000000"));
        }
        if (this.progressAnim != null && this.progressAnim.isRunning()) this.progressAnim.cancel();
        // Each animation starts from the value last shown, so a cancelled animation continues from
        // where it stopped rather than from zero.
        this.progressAnim = ValueAnimator.ofFloat(this.animProgress, progress);
        this.progressAnim.setInterpolator(new AccelerateInterpolator());
        this.progressAnim.setDuration(100);
        progressAnim.addUpdateListener(animation -> {
            this.animProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        this.progressAnim.start();
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    public void stopAnim() {
        if (this.progressAnim != null && this.progressAnim.isRunning()) this.progressAnim.cancel();
        this.animProgress = this.maxCount;
        invalidate();
    }
}
