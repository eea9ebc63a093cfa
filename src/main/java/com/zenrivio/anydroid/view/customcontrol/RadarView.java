/*
 * Draws a radar screen: a translucent dark disc with three white rings and a crosshair, under a
 * green sweep gradient that rotates. The sweep angle lives in a matrix that rotate() rebuilds 3
 * degrees further on each tick. While spinning is true, each onDraw posts the next tick 4 ms
 * later, so drawing and ticking keep each other going. The view measures itself as a square of
 * side size, twice the outer radius unless setViewSize changes it.
 */
package com.zenrivio.anydroid.view.customcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.util2.DisplayUtil;

/**
 * <自定义雷达扫描界面>
 */
public class RadarView extends FrameLayout{

    private Paint ringPaint;
    private Paint fillPaint;
    private Paint sweepPaint;
    private Paint centerPaint;
    private Shader sweepShader;
    private Matrix rotationMatrix;
    private int outerRadius;
    private int innerRadius;
    private int middleRadius;
    private int centerRadius;
    /**
     * Grows by 3 per tick without wrapping; the rotation in degrees is angle × direction.
     */
    private int angle = 0;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // A non-null background drawable, even a transparent one, clears a ViewGroup's skip-draw
        // state, which lets this FrameLayout's onDraw run.
        setBackgroundColor(Color.TRANSPARENT);
        outerRadius = DisplayUtil.dpToPx(167.0F);
        middleRadius = DisplayUtil.dpToPx(126.0F);
        innerRadius = DisplayUtil.dpToPx(66.0F);
        centerRadius = DisplayUtil.dpToPx(32.0F);
        // The square view is exactly as wide as the outer disc.
        size = outerRadius * 2;

        ringPaint = new Paint();
        ringPaint.setStrokeWidth(5);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStrokeWidth(5);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x99000000);

        sweepPaint = new Paint();
        sweepPaint.setColor(0x9d00ff00);
        sweepPaint.setAntiAlias(true);
        // The gradient is centred on the view; setViewSize builds it again for the new size.
        sweepShader = new SweepGradient(size / 2, size / 2, 0x00000000, 0xff00ff00);
        sweepPaint.setShader(sweepShader);

        centerPaint = new Paint();
        centerPaint.setColor(0xffffffff);
        centerPaint.setStyle(Paint.Style.FILL);

    }

    private void tick() {
        rotate();
    }

    private void rotate() {
        angle += 3;
        rotationMatrix = new Matrix();
        // The pivot is the view centre; e.g. after 30 ticks angle is 90, and direction -1 turns
        // the sweep by -90 degrees.
        rotationMatrix.preRotate(angle * direction, size / 2, size / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything drawn before concat stays fixed; only the sweep circle drawn after it
        // rotates.
        canvas.drawCircle(size / 2, size / 2, outerRadius, fillPaint);
        canvas.drawCircle(size / 2, size / 2, middleRadius, ringPaint);
        canvas.drawCircle(size / 2, size / 2, innerRadius, ringPaint);
        canvas.drawCircle(size / 2, size / 2, centerRadius, ringPaint);
        canvas.drawLine(size / 2, 0, size / 2, size, ringPaint);
        canvas.drawLine(0, size / 2, size, size / 2, ringPaint);
        canvas.concat(rotationMatrix);
        canvas.drawCircle(size / 2, size / 2, outerRadius, sweepPaint);
        super.onDraw(canvas);

        if (spinning) {
            // The actual rate is bounded by the frame rate, because each tick invalidates and the
            // next tick is posted from the following draw.
            postDelayed(this::tick, 4);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are ignored; the view is always size × size.
        setMeasuredDimension(size, size);
    }


    private int size;
    private int direction =1;
    private boolean spinning = true;

    public void setDirection(int direction) {
        // Only 1 and -1 are accepted, because the value multiplies the angle.
        if (direction == 1 || direction == -1) {
            this.direction = direction;
        } else {
            throw new IllegalArgumentException("direction invalid!");
        }
    }


    public void setViewSize(int size) {
        this.size = size;
        // The gradient is rebuilt so its centre follows the new size; the ring radii stay as set
        // in init, so a smaller size crops the outer rings.
        sweepShader = new SweepGradient(size / 2, size / 2, 0x00000000, 0xff00ff00);
        sweepPaint.setShader(sweepShader);
        setMeasuredDimension(size,size);
        // requestLayout triggers a measure pass, and onMeasure sets the same size again.
        requestLayout();

    }
}
