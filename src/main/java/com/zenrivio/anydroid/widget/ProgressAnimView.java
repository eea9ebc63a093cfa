/*
 * Draws up to 100 thin vertical gradient bars that grow downward or shrink upward in 3-pixel
 * steps, driven by a runnable that reposts itself on the view's handler. setProgress clamps the
 * value and starts the loop. On each 30 ms tick the runnable builds the bars from the measured
 * size if they are missing, then moves only bars 0 through progress. draw paints each bar whose
 * bottom is still above zero. onMeasure discards the bars while progress is below 99 so they are
 * rebuilt for the new size, and clearAnim cancels the loop and hides them.
 */
package com.zenrivio.anydroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.protocol.ProgressDataType;

import java.util.ArrayList;
import java.util.List;

public class ProgressAnimView extends View {
    /**
     * start blocks a second post while the loop is running; stop suppresses drawing until
     * startAnim clears it.
     */
    boolean start, stop;
    private int progress;
    private List<float[]> floats;
    private Paint[] paints;
    private Rect[] rects;
    private int width;
    private int height;
    private boolean sendOrReceive;//ture上传 false下载
    private Runnable runnable = new Runnable() {
        public void run() {
            // Nothing can be laid out before measurement. Returning here also skips the repost
            // below, so the loop ends and the next setProgress starts it again.
            if (ProgressAnimView.this.width <= 0 || ProgressAnimView.this.height <= 0) {
                start = false;
                return;
            }
            // Geometry is built once per size: onMeasure sets paints to null to force a rebuild,
            // and the direction read here stays fixed in the rectangles until then.
            if (ProgressAnimView.this.paints == null) {
                paints = new Paint[100];
                rects = new Rect[100];
                floats = new ArrayList<>();
                for (int i = 0; i < paints.length; i++) {
                    paints[i] = new Paint();
                    // Bars are spaced width/90 apart and 4 pixels wide; for a width of 900, bar 0
                    // spans x 12 to 16 and bar 5 spans x 62 to 66.
                    int startX = (width / 90) * (i + 1);
                    // Upload bars start at full height, with bottom at height minus 2, and shrink;
                    // download bars start empty, with bottom 0, and grow.
                    rects[i] = new Rect(startX + 2, 2, startX + 6, sendOrReceive ? height - 2 : 0);
                    floats.add(new float[]{.02f, .98f});
                    Shader shader = new LinearGradient(rects[i].left, rects[i].top, rects[i].right, height - 2, new int[]{Color.parseColor("#2fd3ecff"), Color.parseColor("#2f1B93F0")},
                            floats.get(i), Shader.TileMode.MIRROR);
                    paints[i].setShader(shader);
                }
            }
            // Only bars up to the current progress move, so with progress 40 bars 0 to 40 animate
            // while the rest keep their starting height; progress -1 moves none.
            for (int i = 0; i < progress + 1; i++) {
                if (sendOrReceive) {
                    if (ProgressAnimView.this.rects[i].bottom <= 0) continue;
                    ProgressAnimView.this.rects[i].bottom -= 3;
                } else {
                    if (ProgressAnimView.this.rects[i].bottom >= ProgressAnimView.this.height)
                        continue;
                    ProgressAnimView.this.rects[i].bottom += 3;
                }
            }
            // setProgress never stores more than 99, so this keeps rescheduling every 30 ms until
            // clearAnim removes it.
            if (ProgressAnimView.this.progress < 100) {
                postDelayed(ProgressAnimView.this.runnable, 30);
            }
            invalidate();
        }
    };

    public ProgressAnimView(Context context) {
        super(context);
        initView();
    }

    public ProgressAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
    }

    private void startAnim() {
        if (!start) {
            start = true;
            stop = false;
            post(runnable);
        }
    }

    public void clearAnim() {
        stop = true;
        start = false;
        removeCallbacks(runnable);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (paints == null) return;
        // After clearAnim nothing is drawn until the next setProgress.
        if (stop) return;
        for (int i = 0; i < paints.length; i++) {
            if (rects[i].bottom > 0) canvas.drawRect(rects[i], paints[i]);
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Once progress reaches 99 the existing bars survive remeasurement and keep their finished
        // positions.
        if (progress < 99) {
            paints = null;
        }
    }

    public void setProgress(int progress, ProgressDataType type) {
        // Every negative value becomes -1 and anything from 100 up becomes 99, which keeps the bar
        // loop within the 100 bars; 150 stores 99 and animates every bar.
        if (progress < 0 && progress != -1) {
            progress = -1;
        }
        if (progress >= 100) {
            progress = 99;
        }
        // A type other than receive or send leaves the previous direction in place.
        switch (type) {
            case receive:
                sendOrReceive = false;
                break;
            case send:
                sendOrReceive = true;
                break;
        }
        // The runnable is only posted here, so when this is called on the UI thread the progress
        // stored on the next line is in place before its first run.
        startAnim();
        this.progress = progress;
    }
}
