/*
 * Draws a connection animation between a small rectangle below-left of centre and a larger one
 * above it, joined by an L-shaped dotted path of three dash lists that meet at the x position
 * phoneToPcGap. onMeasure lays out all geometry from the measured size, and draw paints the
 * centred background, both rounded rectangles, the dashes and the round markers. startAnimator
 * launches a three-second cycle of ValueAnimators that scroll the dashes toward the upper
 * rectangle, move a ball along the path and pulse each rectangle, all by mutating the shared RectF
 * fields in place. The cycle's longest animator redraws every frame and, while startAnim stays
 * set, starts the next cycle when it ends.
 */
package com.zenrivio.anydroid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.DisplayUtil;

public class DottedLineAnimView extends View {


    /**
     * Measured size, set in onMeasure; every other coordinate is derived from it.
     */
    private int width;
    private int height;

    private Paint dottedLinePaint, contentPaint;

    /**
     * Index 0 of each list is the dash nearest the end the dashes flow toward, and the last entry
     * is nearest where they enter: the left list flows from the lower centre to the corner, the
     * center list up from the lower centre line to the upper one, and the right list from the
     * corner to the upper centre.
     */
    private List<RectF> leftDottedLineRects = new ArrayList<>();
    private List<RectF> centerDottedLineRects = new ArrayList<>();
    private List<RectF> rightDottedLineRects = new ArrayList<>();

    private RectF phoneContentRect = new RectF();
    private RectF pcContentRect = new RectF();

    /**
     * X of the vertical leg and of the corner where both horizontal legs meet it: half the width
     * minus dpToPx(38).
     */
    private float phoneToPcGap;

    private RectF sportBall = new RectF(); //移动的点
    private RectF phoneBall = new RectF(); //手机中心点
    private RectF pcBall = new RectF(); //电脑中心点
    private RectF halfwayBall1 = new RectF(); //半途中的点1，固定在phoneToPcGap点(下)
    private RectF halfwayBall2 = new RectF(); //半途中的点2，固定在phoneToPcGap点(上)

    /**
     * True while cycles should keep repeating; draw also hides the two corner markers while it is
     * set.
     */
    private boolean startAnim;
    /**
     * The latest cycle's three-second right-line animator, kept so startAnimator can tell whether
     * a cycle is still running.
     */
    private ValueAnimator endAnimator;

    private Bitmap bgBitmap;
    /**
     * Offsets that centre bgBitmap, recomputed on each measure pass.
     */
    private int bgPaddingLeft, bgPaddingTop;


    public DottedLineAnimView(Context context) {
        super(context);
        initView();
    }

    public DottedLineAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Rebuilds the three dash lists from scratch. Each dash is lineGap long, with a lineGap space
     * before the next, so dashes repeat every 2 * lineGap.
     */
    private void initAllLines() {
        float lineGap = DisplayUtil.dpToPx(4.0f);
        leftDottedLineRects.clear();
        centerDottedLineRects.clear();
        rightDottedLineRects.clear();

        //左线
        float lineBottom = phoneContentRect.centerY() + DisplayUtil.dpToPx(0.5f);
        // A strip one dpToPx(1.0f) tall, centred on the lower rectangle's centre line.
        float lineTop = lineBottom - DisplayUtil.dpToPx(1.0f);
        float left = phoneContentRect.centerX();
        // Walks left from phoneToPcGap. The first clause stays true because dash 0 ends exactly at
        // phoneToPcGap, so the loop stops once the newest dash's left edge is within 2 * lineGap
        // of the lower centre x. Example with lineGap 8, phoneToPcGap 300 and centre x 230: the
        // dashes are [292,300], [276,284], [260,268] and [244,252]; 244 is not above 246, so there
        // are four.
        while (leftDottedLineRects.size() == 0 || (leftDottedLineRects.get(0).right <= phoneToPcGap && leftDottedLineRects.get(leftDottedLineRects.size() - 1).left > left + lineGap * 2)) {
            float leftLeft = phoneToPcGap - lineGap;
            float leftRight = phoneToPcGap;
            if (leftDottedLineRects.size() > 0) {
                leftLeft = leftDottedLineRects.get(leftDottedLineRects.size() - 1).left - lineGap * 2;
                leftRight = leftDottedLineRects.get(leftDottedLineRects.size() - 1).left - lineGap;
            }
            leftDottedLineRects.add(new RectF(leftLeft, lineTop, leftRight, lineBottom));
        }


        //中间线
        float lineWidth = DisplayUtil.dpToPx(0.5f);
        lineGap = DisplayUtil.dpToPx(4.0f);
        float phoneCenterY = phoneContentRect.centerY();
        float pcCenterY = pcContentRect.centerY();
        // Grows downward from the upper centre line until a dash reaches the lower one, so the
        // last dash can extend past phoneCenterY by less than 2 * lineGap.
        while (centerDottedLineRects.size() == 0 || centerDottedLineRects.get(centerDottedLineRects.size() - 1).bottom < phoneCenterY) {
            float rectTop = pcCenterY;
            float rectBottom = pcCenterY + lineGap;
            if (centerDottedLineRects.size() > 0) {
                // The cast truncates the previous bottom, so with fractional pixel sizes each step
                // can lose under a pixel.
                rectTop = (int) centerDottedLineRects.get(centerDottedLineRects.size() - 1).bottom + lineGap;
                rectBottom = (int) centerDottedLineRects.get(centerDottedLineRects.size() - 1).bottom + lineGap * 2;
            }
            // The strip runs from 2 * lineWidth left of phoneToPcGap to lineWidth right of it.
            centerDottedLineRects.add(new RectF(phoneToPcGap - lineWidth * 2, rectTop, phoneToPcGap + lineWidth, rectBottom));
        }


        //右线
        lineGap = DisplayUtil.dpToPx(4.0f);
        lineBottom = pcContentRect.centerY() + DisplayUtil.dpToPx(0.5f);
        lineTop = lineBottom - DisplayUtil.dpToPx(1.0f);
        float rectLeft = phoneToPcGap;
        float rectRight = pcContentRect.centerX();

        // Same leftward walk as the left line, but from the upper centre x back toward
        // phoneToPcGap, and with a stop margin of one lineGap instead of two.
        while (rightDottedLineRects.size() == 0 || (rightDottedLineRects.get(0).right <= rectRight && rightDottedLineRects.get(rightDottedLineRects.size() - 1).left > rectLeft + lineGap)) {
            float leftLeft = rectRight - lineGap;
            float leftRight = rectRight;
            if (rightDottedLineRects.size() > 0) {
                leftLeft = rightDottedLineRects.get(rightDottedLineRects.size() - 1).left - lineGap * 2;
                leftRight = rightDottedLineRects.get(rightDottedLineRects.size() - 1).left - lineGap;
            }
            rightDottedLineRects.add(new RectF(leftLeft, lineTop, leftRight, lineBottom));
        }

    }

    /**
     * Splits the leftover space evenly. A bitmap larger than the view gets negative offsets, so it
     * overflows on both sides.
     */
    private void initBgBitmap() {

        if (bgBitmap != null) {
            bgPaddingLeft = (width - bgBitmap.getWidth()) / 2;
            bgPaddingTop = (height - bgBitmap.getHeight()) / 2;
        }

    }

    /**
     * Places both rectangles at fixed dpToPx offsets from the view centre: the lower one 33 wide
     * and 12 tall, left of and below centre, and the upper one 47 wide and 62 tall, mostly above
     * it. The pulse animators call this at their end to undo their accumulated edits.
     */
    private void initContentLocation() {
        phoneContentRect.left = -DisplayUtil.dpToPx(89) + width / 2;
        phoneContentRect.right = -DisplayUtil.dpToPx(56) + width / 2;
        phoneContentRect.top = DisplayUtil.dpToPx(20) + height / 2;
        phoneContentRect.bottom = DisplayUtil.dpToPx(32) + height / 2;

        pcContentRect.left = -DisplayUtil.dpToPx(20) + width / 2;
        pcContentRect.right = DisplayUtil.dpToPx(27) + width / 2;
        pcContentRect.top = -DisplayUtil.dpToPx(46) + height / 2;
        pcContentRect.bottom = DisplayUtil.dpToPx(16) + height / 2;
    }

    /**
     * Each marker is a 6-unit square, drawn as an oval and centred on a path point. Calling this
     * also resets the moving ball to the start of its path.
     */
    private void initSportBall() {
        sportBall.left = phoneContentRect.centerX() - DisplayUtil.dpToPx(3);
        sportBall.right = phoneContentRect.centerX() + DisplayUtil.dpToPx(3);
        sportBall.top = phoneContentRect.centerY() - DisplayUtil.dpToPx(3);
        sportBall.bottom = phoneContentRect.centerY() + DisplayUtil.dpToPx(3);

        phoneBall.left = phoneContentRect.centerX() - DisplayUtil.dpToPx(3);
        phoneBall.right = phoneContentRect.centerX() + DisplayUtil.dpToPx(3);
        phoneBall.top = phoneContentRect.centerY() - DisplayUtil.dpToPx(3);
        phoneBall.bottom = phoneContentRect.centerY() + DisplayUtil.dpToPx(3);
        pcBall.left = pcContentRect.centerX() - DisplayUtil.dpToPx(3);
        pcBall.right = pcContentRect.centerX() + DisplayUtil.dpToPx(3);
        pcBall.top = pcContentRect.centerY() - DisplayUtil.dpToPx(3);
        pcBall.bottom = pcContentRect.centerY() + DisplayUtil.dpToPx(3);


        halfwayBall1.left = phoneToPcGap - DisplayUtil.dpToPx(3);
        halfwayBall1.right = phoneToPcGap + DisplayUtil.dpToPx(3);
        halfwayBall1.top = phoneContentRect.centerY() - DisplayUtil.dpToPx(3);
        halfwayBall1.bottom = phoneContentRect.centerY() + DisplayUtil.dpToPx(3);

        halfwayBall2.left = phoneToPcGap - DisplayUtil.dpToPx(3);
        halfwayBall2.right = phoneToPcGap + DisplayUtil.dpToPx(3);
        halfwayBall2.top = pcContentRect.centerY() - DisplayUtil.dpToPx(3);
        halfwayBall2.bottom = pcContentRect.centerY() + DisplayUtil.dpToPx(3);
    }


    /**
     * Both paints are anti-aliased. dottedLinePaint colours every dash and marker, and
     * contentPaint colours both rectangles.
     */
    private void initView() {
        dottedLinePaint = new Paint();
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setColor(Color.parseColor("#6EE58F"));

        contentPaint = new Paint();
        contentPaint.setColor(Color.parseColor("#E0FDFF"));
        contentPaint.setAntiAlias(true);

        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.connected_bg);
    }


    /**
     * Paints back to front, so the markers sit on top of the lines. It computes nothing and only
     * renders the state that the measure pass and the animators left in the fields.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(bgBitmap, bgPaddingLeft, bgPaddingTop, new Paint(Paint.ANTI_ALIAS_FLAG));


        canvas.drawRoundRect(phoneContentRect, DisplayUtil.dpToPx(4), DisplayUtil.dpToPx(4), contentPaint);
        canvas.drawRoundRect(pcContentRect, DisplayUtil.dpToPx(4), DisplayUtil.dpToPx(4), contentPaint);

        for (RectF rect : leftDottedLineRects) {
            canvas.drawRect(rect, dottedLinePaint);
        }
        for (RectF rect : centerDottedLineRects) {
            canvas.drawRect(rect, dottedLinePaint);
        }
        for (RectF rect : rightDottedLineRects) {
            canvas.drawRect(rect, dottedLinePaint);
        }

        canvas.drawOval(sportBall, dottedLinePaint);

        canvas.drawOval(phoneBall, dottedLinePaint);

        canvas.drawOval(pcBall, dottedLinePaint);

        // Because this depends on the flag alone, stopAnimator brings the corner markers back on
        // the next redraw.
        if (!startAnim) {
            canvas.drawOval(halfwayBall1, dottedLinePaint);
            canvas.drawOval(halfwayBall2, dottedLinePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // phoneToPcGap and the rectangles must be set before initAllLines and initSportBall, which
        // read them. Each measure pass rebuilds the dashes and the ball, discarding any in-flight
        // positions.
        phoneToPcGap = width / 2 - DisplayUtil.dpToPx(38);
        initContentLocation();
        initAllLines();
        initSportBall();
        initBgBitmap();
    }


    /**
     * A one-second frame ticker: ofInt(0, 0) yields a constant, so only the callbacks matter. Each
     * frame moves every left dash 3 pixels toward the corner, so the distance covered depends on
     * the frame rate. This listener never invalidates; the redraw comes from startEndAnim's
     * listener, which runs for the whole cycle.
     */
    private void startLeftAnim() {
        float lineGap = DisplayUtil.dpToPx(4);
        // Read once. The pulse changes both edges by equal, opposite amounts, so the centre does
        // not move.
        int left = (int) (phoneContentRect.centerX());

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 0);
        valueAnimator.setDuration(1 * 1000);
        valueAnimator.addUpdateListener(animation -> {
            for (int i = 0; i < leftDottedLineRects.size(); i++) {
                leftDottedLineRects.get(i).left += 3;
                leftDottedLineRects.get(i).right += 3;
                // Drops a dash that has passed the corner; i-- keeps the following element from
                // being skipped after the shift.
                if (leftDottedLineRects.get(i).right > phoneToPcGap) {
                    leftDottedLineRects.remove(i);
                    i--;
                }
            }
            // Adds a new dash at the phone end once the last one has moved more than two gaps away
            // from it, keeping the line continuous. A list emptied above (a gap narrower than
            // the dashes) gets no new dash.
            if (!leftDottedLineRects.isEmpty() && leftDottedLineRects.get(leftDottedLineRects.size() - 1).left > left + lineGap * 2) {
                float leftLeft = leftDottedLineRects.get(leftDottedLineRects.size() - 1).left - lineGap * 2;
                float leftRight = leftDottedLineRects.get(leftDottedLineRects.size() - 1).left - lineGap;
                float lineTop = leftDottedLineRects.get(leftDottedLineRects.size() - 1).top;
                float lineBottom = leftDottedLineRects.get(leftDottedLineRects.size() - 1).bottom;
                leftDottedLineRects.add(new RectF(leftLeft, lineTop, leftRight, lineBottom));
            }
        });
        valueAnimator.start();

    }

    /**
     * A two-second ticker for the vertical leg. Each frame moves the dashes 3 pixels up, drops any
     * whose top crosses the upper centre line, and appends a dash once the space below the last
     * one exceeds lineGap.
     */
    private void startCenterAnim() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 0);
        valueAnimator.setDuration(2 * 1000);
        valueAnimator.addUpdateListener(animation -> {
            float lineWidth = DisplayUtil.dpToPx(0.5f);
            float lineGap = DisplayUtil.dpToPx(4);
            int centerYPhone = (int) phoneContentRect.centerY();
            int centerYPc = (int) pcContentRect.centerY();
            for (int i = 0; i < centerDottedLineRects.size(); i++) {
                centerDottedLineRects.get(i).top -= 3;
                centerDottedLineRects.get(i).bottom -= 3;
                if (centerDottedLineRects.get(i).top < centerYPc) {
                    centerDottedLineRects.remove(i);
                    i--;
                }
            }
            if (!centerDottedLineRects.isEmpty() && (int) centerDottedLineRects.get(centerDottedLineRects.size() - 1).bottom < centerYPhone - lineGap) {
                // The new dash starts one lineGap below the last, keeping the 2 * lineGap period,
                // and no truncation is applied here.
                float top = centerDottedLineRects.get(centerDottedLineRects.size() - 1).bottom + lineGap;
                float centerBottom = centerDottedLineRects.get(centerDottedLineRects.size() - 1).bottom + lineGap * 2;
                centerDottedLineRects.add(new RectF(phoneToPcGap - lineWidth * 2, top, phoneToPcGap + lineWidth, centerBottom));

            }

        });
        valueAnimator.start();
    }

    /**
     * A three-second ticker for the right leg. Its listener holds the cycle's only per-frame
     * invalidate, so its duration sets how long the cycle is drawn. It is stored before starting
     * so startAnimator can detect the running cycle.
     */
    private void startEndAnim() {

        int lineRight = (int) pcContentRect.centerX();
        float lineGap = DisplayUtil.dpToPx(4);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 0);
        valueAnimator.setDuration(3 * 1000);
        endAnimator = valueAnimator;
        valueAnimator.addUpdateListener(animation -> {
            for (int i = 0; i < rightDottedLineRects.size(); i++) {
                rightDottedLineRects.get(i).left += 3;
                rightDottedLineRects.get(i).right += 3;
                if (rightDottedLineRects.get(i).right > lineRight) {
                    rightDottedLineRects.remove(i);
                    i--;
                }
            }

            if (!rightDottedLineRects.isEmpty() && rightDottedLineRects.get(rightDottedLineRects.size() - 1).left > phoneToPcGap + lineGap * 2) {
                float leftLeft = rightDottedLineRects.get(rightDottedLineRects.size() - 1).left - lineGap * 2;
                float leftRight = rightDottedLineRects.get(rightDottedLineRects.size() - 1).left - lineGap;
                float lineTop = rightDottedLineRects.get(rightDottedLineRects.size() - 1).top;
                float lineBottom = rightDottedLineRects.get(rightDottedLineRects.size() - 1).bottom;
                rightDottedLineRects.add(new RectF(leftLeft, lineTop, leftRight, lineBottom));

            }

            invalidate();

        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Chains the next cycle only if stopAnimator has not cleared the flag; passing
                // true bypasses the running-cycle check.
                if (startAnim) {
                    startAnimator(true);
                }
            }
        });
        valueAnimator.start();

    }

    /**
     * Pulses the lower rectangle over one second. The animated values are applied as per-frame
     * deltas to all four edges, so the net size depends on how many frames fall on each keyframe
     * segment. For that reason onAnimationEnd restores the exact layout.
     */
    private void startPhoneContentAnim() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, -0.8f, -0.8f, -0.8f, -0.8f, 1.6f, -0.4f);
        valueAnimator.setDuration(1 * 1000);
        valueAnimator.addUpdateListener(animation -> {
            phoneContentRect.left -= (float) animation.getAnimatedValue();
            phoneContentRect.right += (float) animation.getAnimatedValue();
            phoneContentRect.top -= (float) animation.getAnimatedValue();
            phoneContentRect.bottom += (float) animation.getAnimatedValue();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                initContentLocation();
            }
        });
        valueAnimator.start();
    }

    /**
     * The same pulse for the upper rectangle, delayed two seconds so that it plays during the
     * ball's last leg and ends with the cycle.
     */
    private void startPcContentAnim() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 0.4f, 0.4f, 0.4f, 0.4f, 0.4f, -0.8f, -0.8f, -0.8f, -0.8f, 1.6f, -0.4f);
        valueAnimator.setDuration(1 * 1000);
        valueAnimator.setStartDelay(2000);
        valueAnimator.addUpdateListener(animation -> {
            pcContentRect.left -= (float) animation.getAnimatedValue();
            pcContentRect.right += (float) animation.getAnimatedValue();
            pcContentRect.top -= (float) animation.getAnimatedValue();
            pcContentRect.bottom += (float) animation.getAnimatedValue();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                initContentLocation();
            }
        });
        valueAnimator.start();
    }

    /**
     * Moves the ball in three one-second legs, all started together and delayed 0, 1 and 2
     * seconds: right to just before the corner, up to the upper centre line, then right to the
     * upper centre. Start values are read from sportBall when the animators are built, so
     * initSportBall must run first.
     */
    private void startSportBallAnim() {

        ValueAnimator valueAnimatorX = ValueAnimator.ofFloat(sportBall.left, phoneToPcGap - DisplayUtil.dpToPx(4));
        valueAnimatorX.setDuration(1 * 1000);
        valueAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimatorX.addUpdateListener(animation -> {
            sportBall.left = (float) animation.getAnimatedValue();
            // The right edge is rederived so that the ball keeps its 6-unit size.
            sportBall.right = sportBall.left + DisplayUtil.dpToPx(6);
        });
        valueAnimatorX.start();

        ValueAnimator valueAnimatorY = ValueAnimator.ofFloat(sportBall.top, pcContentRect.centerY() - DisplayUtil.dpToPx(3));
        valueAnimatorY.setDuration(1 * 1000);
        valueAnimatorY.setStartDelay(1000);
        valueAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimatorY.addUpdateListener(animation -> {
            sportBall.top = (float) animation.getAnimatedValue();
            sportBall.bottom = sportBall.top + DisplayUtil.dpToPx(6);
        });
        valueAnimatorY.start();

        ValueAnimator valueAnimatorX1 = ValueAnimator.ofFloat(phoneToPcGap - DisplayUtil.dpToPx(4), pcContentRect.centerX() - DisplayUtil.dpToPx(3));
        valueAnimatorX1.setDuration(1 * 1000);
        valueAnimatorX1.setStartDelay(2000);
        valueAnimatorX1.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimatorX1.addUpdateListener(animation -> {
            sportBall.left = (float) animation.getAnimatedValue();
            sportBall.right = sportBall.left + DisplayUtil.dpToPx(6);
        });
        valueAnimatorX1.start();
    }

    /**
     * The end-of-cycle callback passes true. A plain call made while a cycle runs only sets the
     * flag, so a second set of animators never shifts the same dash lists.
     */
    public void startAnimator(boolean end) {
        if (!end && endAnimator != null && endAnimator.isStarted()) {
            // The cycle still running starts the next one at its end.
            startAnim = true;
            return;
        }
        // A plain call made while the flag is already set and no cycle runs does nothing.
        if (!startAnim || end) {
            startAnim = true;
            initSportBall();
            startLeftAnim();
            startCenterAnim();
            startEndAnim();
            startPhoneContentAnim();
            startSportBallAnim();
            startPcContentAnim();

        }
    }

    /**
     * Only clears the flag. The current cycle runs to its end and then skips the restart, and the
     * ball stays where it stopped until the next start or measure pass.
     */
    public void stopAnimator() {
        startAnim = false;
    }
}
