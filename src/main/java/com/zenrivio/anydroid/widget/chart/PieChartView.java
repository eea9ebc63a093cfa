/*
 * Draws a ring of seven equal coloured arcs and animates how far each arc sweeps. onMeasure
 * derives the centre and radius from the measured size, and draw paints the arcs only while start
 * is true. startAnim posts the run task, which changes sevenSize each tick and reposts itself
 * every 20 ms. stopAnim only sets flags, so the next tick resets sevenSize to 0, invalidates once
 * and stops reposting.
 */
package com.zenrivio.anydroid.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util2.DisplayUtil;

public class PieChartView extends View {

  private boolean start;
  private int width;
  private int height;
  // sweep angle of each of the seven arcs
  private float sevenSize = 0;
  private boolean stopAnim;
  private int mXCenter;
  private int mYCenter;
  private int mRingRadius;


  private Paint unusedPaint;
  private Paint photoPaint;
  private Paint videoPaint;
  private Paint audioPaint;
  private Paint documentPaint;
  private Paint appPaint;
  private Paint otherPaint;

  public PieChartView(Context context) {
    super(context);
    initView();
  }

  public PieChartView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  /**
   * Every paint strokes the outline rather than filling it, with a 3 dp width, so the arcs form a
   * ring and not wedges.
   */
  private Paint getColorPaint(int color) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(DisplayUtil.dpToPx(3));
    return paint;
  }

  private void initView() {
    sevenSize = 360f / 7;
    unusedPaint = getColorPaint(Color.parseColor("#EBEBEB"));
    photoPaint = getColorPaint(Color.parseColor("#2BCC98"));
    videoPaint = getColorPaint(Color.parseColor("#4A7EFF"));
    audioPaint = getColorPaint(Color.parseColor("#F8B55B"));
    documentPaint = getColorPaint(Color.parseColor("#C683E6"));
    appPaint = getColorPaint(Color.parseColor("#F78B8B"));
    otherPaint = getColorPaint(Color.parseColor("#7CCFE8"));

  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    // The flag is cleared by stopAnim, so after a stop this draws only the background even though
    // the run task still calls invalidate once.
    if (start) {
      RectF rectF = new RectF();
      // Android measures angles clockwise from 3 o'clock, so -90 puts the first arc at 12 o'clock.
      int degree = -90;
      rectF.left = mXCenter - mRingRadius;
      rectF.top = mYCenter - mRingRadius;
      // Equivalent to mXCenter + mRingRadius: a square of side 2r centred on the view.
      rectF.right = mXCenter - mRingRadius + 2 * mRingRadius;
      rectF.bottom = mYCenter - mRingRadius + 2 * mRingRadius;

      canvas.drawArc(rectF, degree, sevenSize, false, unusedPaint);
      // Each arc starts where the previous one ends, so shrinking sevenSize shortens all seven
      // arcs together and leaves an uncovered gap after the last one.
      canvas.drawArc(rectF, degree + sevenSize, sevenSize, false, photoPaint);
      canvas.drawArc(rectF, degree + sevenSize * 2, sevenSize, false, videoPaint);
      canvas.drawArc(rectF, degree + sevenSize * 3, sevenSize, false, audioPaint);
      canvas.drawArc(rectF, degree + sevenSize * 4, sevenSize, false, documentPaint);
      canvas.drawArc(rectF, degree + sevenSize * 5, sevenSize, false, appPaint);
      canvas.drawArc(rectF, degree + sevenSize * 6, sevenSize, false, otherPaint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    width = MeasureSpec.getSize(widthMeasureSpec);
    height = MeasureSpec.getSize(heightMeasureSpec);
    mXCenter = width / 2;
    mYCenter = height / 2;
    // Subtracting the 3 dp stroke width keeps the stroke inside the view, since a stroke extends
    // half its width on each side of the path; e.g. width 200 px at 3x density gives a radius of
    // 100 - 9 = 91.
    mRingRadius = width / 2 - DisplayUtil.dpToPx(3);
  }


  private Runnable run = new Runnable() {
    @Override
    public void run() {
      // Falls back to the last measured size if the centre is still 0.
      if (mXCenter == 0) {
        mXCenter = width / 2;
      }
      if (mYCenter == 0) {
        mYCenter = height / 2;
      }
      // Starting from 51.43 the middle branch fires, so the sweep drops by one degree per tick,
      // passes zero into negative values, and once below -51.43 snaps back to 51.43 to start over.
      if (sevenSize < -360 / 7f) {
        sevenSize = 360f / 7f;
      } else if (sevenSize <= 2 * 360 / 7.0) {
        sevenSize--;
      } else if (sevenSize >= 360 / 7f) {
        sevenSize++;
      }
      // Reposting only while not stopped ends the loop; the stopped branch zeroes the sweep
      // instead.
      if (!stopAnim) {
        invalidate();
        postDelayed(run, 20);
      } else {
        sevenSize = 0;
        invalidate();
      }
    }
  };


  public void startAnim() {
    this.start = true;
    stopAnim = false;
    post(run);
  }

  public void stopAnim() {
    stopAnim = true;
    start = false;
  }
}
