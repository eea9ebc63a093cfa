/*
 * Draws an animated border around the view, advanced by self-reposting runnables that step shared
 * line-end fields and call invalidate so draw renders the new lengths. startAnim runs a blue
 * clockwise trace of all four edges that hands off to a red retract through stopAnim. While open
 * is true the retract restarts the trace and a translucent overlay is shown. startListAnim and
 * stopListAnim trace or retract only one side edge plus the bottom, in the given colour, and
 * report the end through CallBack.
 */
package com.zenrivio.anydroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ItemAddAnimatorView extends View {

    private Paint paint;
    private int width;
    private int height;

    /**
     * End coordinates of the four border lines: the top and bottom stops are x values and the left
     * and right stops are y values; draw reads them and the runnables step them.
     */
    private int lineLeftStop = 0;
    private int lineTopStop = 0;
    private int lineRightStop = 0;
    private int lineBottomStop = 0;

    /**
     * Set by each tick of the runnables; draw shows the border only while it is true.
     */
    private boolean isRunning;
    /**
     * Chooses the list path: true traces down the left edge and then rightward along the bottom,
     * false traces down the right edge and then leftward along the bottom.
     */
    private boolean leftOrRight;
    private Context context;
    private boolean open;

    private CallBack callBack;


    public ItemAddAnimatorView(Context context) {
        super(context);
        initView();
    }


    public ItemAddAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setStrokeWidth(6);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // While open, a translucent white layer covers the whole view beneath the border lines.
        if (open) {
            Paint p = new Paint();
            p.setColor(Color.parseColor("#B2FFFFFF"));
            canvas.drawRect(0, 0, width, height, p);
        }

        if (isRunning) {
            canvas.drawLine(0, 0, lineTopStop, 0, paint);
            canvas.drawLine(width, 0, width, lineRightStop, paint);
            // The bottom and left lines start at a corner that depends on leftOrRight, so a stop
            // equal to its start draws a zero-length, invisible line.
            canvas.drawLine(leftOrRight ? 0 : width, height, lineBottomStop, height, paint);
            canvas.drawLine(0, leftOrRight ? 0 : height, 0, lineLeftStop, paint);

        }

    }

    private Runnable listRun = new Runnable() {
        @Override
        public void run() {

            isRunning = true;
            // Size is read once, on the first tick, and cached; until then the stops keep their
            // zero defaults.
            if (width == 0) {
                width = getMeasuredWidth();
                lineBottomStop = width;
                if (leftOrRight) {
                    lineBottomStop = 0;
                }
            }
            if (height == 0) {
                height = getMeasuredHeight();
                lineLeftStop = height;
                if (leftOrRight) {
                    lineBottomStop = 0;
                    lineLeftStop = 0;
                }
            }


            // Steps of 50 px every 20 ms advance one edge at a time; with height 120 the side
            // takes three ticks (50, 100, 150) and overshoots by 30.
            if (lineRightStop < height && !leftOrRight) {
                lineRightStop += 50;
            } else if (lineLeftStop < height && leftOrRight) {
                lineLeftStop += 50;
            } else if (lineBottomStop > 0 && !leftOrRight) {
                lineBottomStop -= 50;
            } else if (lineBottomStop < width && leftOrRight) {
                lineBottomStop += 50;
            }
            invalidate();

            // Reposts until the bottom line spans the full width, then reports completion through
            // the callback.
            if (!leftOrRight && lineBottomStop > 0 || lineBottomStop < width && leftOrRight) {
                postDelayed(listRun, 20);
            } else if (callBack != null) {
                callBack.animOver();
            }
        }
    };

    private Runnable listBackRun = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            // Undoes listRun in reverse order: the bottom line retracts first, then the side line,
            // and animOver fires once the side is back at 0.
            if (lineBottomStop < width && !leftOrRight) {
                lineBottomStop += 50;
            } else if (lineBottomStop > 0 && leftOrRight) {
                lineBottomStop -= 50;
            } else if (lineRightStop > 0 && !leftOrRight) {
                lineRightStop -= 50;
            } else if (lineLeftStop > 0 && leftOrRight) {
                lineLeftStop -= 50;
            }
            invalidate();
            if (lineRightStop > 0 && !leftOrRight || lineLeftStop > 0 && leftOrRight) {
                postDelayed(listBackRun, 20);
            } else if (callBack != null) {
                callBack.animOver();
            }
        }
    };

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            if (width == 0) {
                width = getMeasuredWidth();
                lineBottomStop = width;
            }
            if (height == 0) {
                height = getMeasuredHeight();
                lineLeftStop = height;
            }

            // Traces clockwise at 20 px per tick: top left to right, right edge down, bottom right
            // to left, left edge up; the width == 0 test keeps ticking while unmeasured. A 100 x
            // 60 view needs 5 + 3 + 5 + 3 = 16 ticks.
            if (lineTopStop < width || width == 0) {
                lineTopStop += 20;
            } else if (lineRightStop < height) {
                lineRightStop += 20;
            } else if (lineBottomStop > 0) {
                lineBottomStop -= 20;
            } else if (lineLeftStop > 0) {
                lineLeftStop -= 20;
            }

            invalidate();

            if (lineLeftStop > 0 || height == 0) {
                postDelayed(run, 20);
            } else {
                // A finished trace hands over to stopAnim, which repaints in red and starts the
                // retract.
                stopAnim();
            }

        }
    };


    private Runnable backRun = new Runnable() {
        @Override
        public void run() {
            // Retracts in the reverse order of run, 20 px per tick, until the top line is empty.
            if (lineLeftStop < height) {
                lineLeftStop += 20;
            } else if (lineBottomStop < width) {
                lineBottomStop += 20;
            } else if (lineRightStop > 0) {
                lineRightStop -= 20;
            } else if (lineTopStop > 0) {
                lineTopStop -= 20;
            }


            invalidate();

            if (lineTopStop > 0) {
                postDelayed(backRun, 20);
            } else if (open) {
                startAnim();
            } else {
                isRunning = false;
            }
        }
    };

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void startAnim() {
        paint.setColor(Color.parseColor("#1B93F0"));
        post(run);
    }

    public void startAnim(boolean open) {
        this.open = open;
        startAnim();
    }

    public void startListAnim(boolean leftOrRight, int color) {
        this.leftOrRight = leftOrRight;
        paint.setColor(color);
        post(listRun);
    }

    public void stopAnim() {
        paint.setColor(Color.RED);
        post(backRun);
    }

    /**
     * Only updates flags and posts nothing; clearing open makes a running backRun end the loop
     * instead of restarting it.
     */
    public void stopAnim(boolean open) {
        this.open = open;
        if (isRunning) {
            isRunning = false;
        }
    }

    public void stopListAnim() {
        post(listBackRun);
    }


    /**
     * Notified when a list animation or its reverse finishes; the border-trace loop never calls
     * it.
     */
    public interface CallBack {
        void animOver();
    }
}
