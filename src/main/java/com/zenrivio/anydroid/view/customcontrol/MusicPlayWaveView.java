/*
 * Draws a small equaliser: five side-by-side bars of random height standing on a baseline. While
 * animating is true, each onDraw picks new heights and posts a message that invalidates the view
 * 300 ms later. Drawing and the handler therefore form a loop that redraws about every 300 ms. All
 * sizes come from onMeasure, which must have run before the first draw.
 */
package com.zenrivio.anydroid.view.customcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 *  <自定义音乐播放的声波图>
 */
public class MusicPlayWaveView extends View {

    private boolean animating = true;
    private float height, width;
    private float barWidth;
    private int barHeight1, barHeight2, barHeight3, barHeight4, barHeight5, maxBarHeight;
    /**
     * The no-argument Handler runs on the looper of the thread that creates the view; its only job
     * is to trigger the next redraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x1233) {
                MusicPlayWaveView.this.invalidate();
            }
        }
    };

    private int barColor = 0xff1b93f0;
    private int lineColor = 0xff4e915e;

    public MusicPlayWaveView(Context context) {
        super(context);
    }

    public MusicPlayWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (animating) {
            //播放状态，每300毫秒刷新一次
            barHeight1 = new Random().nextInt(maxBarHeight);
            barHeight2 = new Random().nextInt(maxBarHeight);
            barHeight3 = new Random().nextInt(maxBarHeight);
            barHeight4 = new Random().nextInt(maxBarHeight);
            barHeight5 = new Random().nextInt(maxBarHeight);
            // Every draw posts one more message, so extra invalidations from elsewhere add extra
            // pending redraws.
            this.handler.sendEmptyMessageDelayed(0x1233, 300);
        }
        super.onDraw(canvas);
        Paint mPaint = new Paint();
        mPaint.setColor(barColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(lineColor);
        // The baseline runs at 90% of the height, from 10% of the width across the five bars.
        canvas.drawLine((float) (width * 0.1), (float) (height * 0.9), (float) (5 * barWidth + width * 0.1), (float) (height * 0.9),
                mPaint);

        // Bar top is 5×barHeight with barHeight < height/5, capped at the baseline. Example:
        // height 100 gives tops from 0 to 90 and a baseline at 90.
        RectF rect1 = new RectF((float) (width * 0.1), Math.min(5 * barHeight1, (float) (height * 0.9)), (float) (width * 0.1 + barWidth), (float) (height * 0.9));
        // Bars are barWidth wide and sit side by side from 10% of the width; e.g. width 600 gives
        // barWidth 90 and bars spanning 60 to 510.
        RectF rect2 = new RectF((float) (width * 0.1 + barWidth), Math.min(5 * barHeight2, (float) (height * 0.9)), (float) (width * 0.1 + 2 * barWidth), (float) (height * 0.9));
        RectF rect3 = new RectF((float) (width * 0.1 + 2 * barWidth), Math.min(5 * barHeight3, (float) (height * 0.9)), (float) (width * 0.1 + 3 * barWidth), (float) (height * 0.9));
        RectF rect4 = new RectF((float) (width * 0.1 + 3 * barWidth), Math.min(5 * barHeight4, (float) (height * 0.9)), (float) (width * 0.1 + 4 * barWidth), (float) (height * 0.9));
        RectF rect5 = new RectF((float) (width * 0.1 + 4 * barWidth), Math.min(5 * barHeight5, (float) (height * 0.9)), (float) (width * 0.1 + 5 * barWidth), (float) (height * 0.9));

        mPaint = new Paint();
        mPaint.setColor(barColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        canvas.drawRect(rect1, mPaint);
        canvas.drawRect(rect2, mPaint);
        canvas.drawRect(rect3, mPaint);
        canvas.drawRect(rect4, mPaint);
        canvas.drawRect(rect5, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // 90% of the width is split into six bar widths, although five bars are drawn.
        barWidth = (float) (width * 0.9 / 6);
        maxBarHeight = (int) (height / 5);
    }

}
