/*
 * A circular countdown view. A background bitmap fills a square oval, and a cyan arc grows
 * clockwise from the top as the count rises. Unless hidden, centre text shows the seconds left or
 * a stop label. startAnim posts a Runnable that adds one to progress each second and animates the
 * arc toward it. When progress reaches maxCount, the Runnable resets the arc and calls the
 * CallBack's connectTimeout; after stopAnim, the next tick resets the arc and ends the loop
 * instead. Drawing follows animProgress, which each setProgress call animates from its current
 * value over 900 ms.
 */
package com.zenrivio.anydroid.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;

import app.util2.DisplayUtil;

public class CircleProgressView extends View {
    private int mXCenter, mYCenter, mRingRadius;
    private RectF oval;
    private Paint progressPaint;
    private Bitmap bgBitmap;
    private Paint bgPaint;
    private float progress;
    private float maxCount;
    private boolean show = true;
    private ValueAnimator animator;
    private float animProgress;
    private Context context;
    private boolean goZero;
    private boolean stopAnim;
    private Runnable scanRun = new Runnable() {
        @Override
        public void run() {
            if (stopAnim) {
                setProgress(0);
                return;
            }
            progress++;
            setProgress(progress);
            // Example: with maxCount 10, the tenth tick sets progress to 10, so no further tick is
            // posted and the timeout fires. With maxCount 0, the first tick already times out.
            if (progress < maxCount) {
                postDelayed(this, 1000);
            } else {
                setProgress(0);
                callBack.connectTimeout();
            }
        }
    };
    private CallBack callBack;
    private Paint textPaint;
    private int width;
    private int height;

    public CircleProgressView(Context context) {
        super(context);
        initView(context);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private Paint getColorPaint(int color, int width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtil.dpToPx(width));
        return paint;
    }

    private void initView(Context context) {
        this.context = context;
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_scan_btn);
        bgPaint = new Paint();
        bgPaint.setFilterBitmap(true);
        //进度画笔
        progressPaint = getColorPaint(Color.parseColor("#25FFFC"), 2);
        textPaint = new Paint();
        textPaint.setTextSize(DisplayUtil.spToPx(12));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(bgBitmap, null, this.oval, bgPaint);
        if (!goZero) {
            // The sweep is 360 / maxCount degrees per unit of animProgress. For example, maxCount
            // 30 and animProgress 15 give 180 degrees. A maxCount of 0 is treated as 100 so the
            // division stays finite.
            canvas.drawArc(this.oval, -90, 360 / (maxCount == 0 ? 100 : maxCount) * animProgress, false, progressPaint);
        }
        if (!show) {
            return;
        }
        // Shows the stop string when nothing is counted or a reset is animating. Otherwise it
        // shows the whole seconds left: maxCount 30 and animProgress 12.4 give (int) 17.6, which
        // is 17.
        canvas.drawText(animProgress == 0 || goZero ? getContext().getString(R.string.stop) : ((int) (this.maxCount - animProgress)) + "", oval.centerX(), oval.centerY() + DisplayUtil.dpToPx(6), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        this.height = MeasureSpec.getSize(heightMeasureSpec);
        mXCenter = width / 2;
        mYCenter = height / 2;
        // The radius is half the width minus 3 dp, giving a square oval centred in the view. The
        // oval is built only on the first measure, so later size changes keep it.
        mRingRadius = mXCenter - DisplayUtil.dpToPx(3);
        if (mXCenter == 0) mXCenter = width / 2;
        if (mYCenter == 0) mYCenter = height / 2;
        if (oval == null) {
            oval = new RectF();
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            oval.right = mXCenter - mRingRadius + mRingRadius * 2;
            oval.bottom = mYCenter - mRingRadius + mRingRadius * 2;
        }
    }

    public void setCenterTextShow(boolean show) {
        this.show = show;
    }

    /**
     * Replaces the bitmap without invalidating, so the new image appears at the next redraw.
     */
    public void setImageResource(int resource) {
        this.bgBitmap = BitmapFactory.decodeResource(getResources(), resource);
    }

    /**
     * Sets both the tick count at which the countdown times out and the scale of the arc.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setProgress(float progress) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // goZero marks a reset: while the arc animates back toward 0, draw hides the arc and shows
        // the stop text. Starting from animProgress keeps the arc continuous when a new value
        // arrives mid-animation.
        goZero = (progress == 0);
        animator = ValueAnimator.ofFloat(animProgress, progress);
        animator.setDuration(900);
        animator.addUpdateListener(animation -> {
            animProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Hides the centre text. callBack is assigned before the posted tick runs. The count and the
     * stop flag are cleared and a pending tick is removed, so each start runs one full countdown.
     */
    public void startAnim(CallBack callBack) {
        this.progress = 0;
        this.stopAnim = false;
        removeCallbacks(scanRun);
        post(scanRun);
        this.show = false;
        this.callBack = callBack;
    }

    /**
     * Only sets a flag. The countdown ends at the next posted tick, up to a second later, which
     * resets the arc and skips the timeout callback.
     */
    public void stopAnim() {
        this.stopAnim = true;
    }

    public interface CallBack {
        void connectTimeout();
    }
}
