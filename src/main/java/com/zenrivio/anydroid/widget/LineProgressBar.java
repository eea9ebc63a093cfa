/*
 * Shows an indeterminate bar that turns into a stacked, segmented progress bar. Until stopAnim
 * supplies values, the run loop slides a half-width grey block across a rounded grey track. Once
 * segments exist, the same loop grows them one after another, each starting where the previous one
 * ends. Sizes come from onMeasure.
 */
package com.zenrivio.anydroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util2.DisplayUtil;

/**
 * 自定义progressBar
 * */
public class LineProgressBar extends View {

    private Paint background;
    private int height;
    private int width;
    private int scrollWidth;
    private int radius = DisplayUtil.dpToPx(15.0F);

    /**
     * One colour, rectangle and target length per segment, with the seventh colour matching the
     * track grey; draw walks all seven slots once the first is set, so stopAnim is expected to get
     * seven counts.
     */
    private Paint[] paints = new Paint[7];
    private RectF[] rectFS = new RectF[7];
    private float[] percentages = new float[7];

    private Paint scroll;

    private Context context;

    public LineProgressBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LineProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    private void initCharts(int[] colors) {
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint();
            paints[i].setColor(colors[i]);
        }
    }

    private void initView() {
        background = new Paint();
        background.setColor(Color.parseColor("#ebebeb"));
        scroll = new Paint();
        scroll.setColor(Color.parseColor("#d3d3d3"));
        int[] colors = new int[]{Color.parseColor("#2BCC98"), Color.parseColor("#729AFF"), Color.parseColor("#F8B55B"),
                Color.parseColor("#C683E6"), Color.parseColor("#F78B8B"), Color.parseColor("#7CCFE8"), Color.parseColor("#EBEBEB")};
        initCharts(colors);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, background);

        if (rectFS[0] != null) {
            for (int i = 0; i < rectFS.length; i++) {
                canvas.drawRect(rectFS[i], paints[i]);
            }
        } else {
            // x climbs by 6 per tick and wraps to -scrollWidth once past width, so the block
            // re-enters from the left edge.
            canvas.drawRect(new RectF(x, 0, x + scrollWidth, height), scroll);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        scrollWidth = width / 2;
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    private int x = 0;
    private int animPosition = 0;

    private Runnable run = new Runnable() {
        @Override
        public void run() {

            if (rectFS[0] != null) {
                // Grows the current segment 6 px per tick toward the previous right edge plus its
                // own length; a full segment moves animPosition on, and after the last the loop
                // ends by not reposting.
                if (rectFS[animPosition].right < ((animPosition > 0 ? rectFS[animPosition - 1].right : 0) + percentages[animPosition])) {
                    // A later segment starts as an empty rect at 0, so on its first tick it is
                    // moved to begin at its predecessor's right edge.
                    if (animPosition > 0 && rectFS[animPosition].left == 0) {
                        rectFS[animPosition].left = rectFS[animPosition - 1].right;
                        rectFS[animPosition].right = rectFS[animPosition - 1].right;
                    }
                    rectFS[animPosition].right = Math.min(rectFS[animPosition].right + 6,
                            (animPosition > 0 ? rectFS[animPosition - 1].right : 0) + percentages[animPosition]);
                } else {
                    if (animPosition < rectFS.length - 1) {
                        animPosition++;
                    } else {
                        return;
                    }
                }
            } else {
                x += 6;
                if (x > width) {
                    x = -scrollWidth;
                }
            }

            invalidate();
            postDelayed(run, 20);
        }
    };


    public void startAnim() {
        post(run);
    }


    /**
     * Needs a measured width and a loop already started by startAnim; it only sets targets and
     * empty rects, and the loop switches mode on its next tick.
     */
    public void stopAnim(long max, long[] current) {

        for (int i = 0; i < current.length; i++) {
            // A pixel length rather than a fraction: with width 300, max 100 and a count of 50 the
            // segment is 150 px, and a following count of 30 spans 150 to 240.
            float p = current[i] / ((float) max) * width;
            percentages[i] = p;
            rectFS[i] = new RectF(0, 0, 0, height);

        }
        invalidate();
    }

}
