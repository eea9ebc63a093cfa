/*
 * Draws concentric translucent ring ripples that grow outward from the view centre. The parallel
 * lists paints and points hold one entry per ripple, with each point's x used as the circle
 * radius. startAnim posts gradientRun, which grows every radius by 5 px per 30 ms tick, adds a new
 * ripple and drops an old one, then invalidates so draw repaints all circles. stopAnim only clears
 * the flag, and the next tick returns without reposting.
 */
package com.zenrivio.anydroid.widget.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.util2.DisplayUtil;

public class GradientRippleView extends View {
  /**
   * Kept index-aligned with points: addRipple appends to both and removal drops the same index
   * from both.
   */
  private List<Paint> paints = new ArrayList<>();
  private List<Point> points = new ArrayList<>();
  private int screenX;
  private int screenY;
  private Context context;
  private int width;
  private int height;
  private boolean startAnim;

  public GradientRippleView(Context context) {
    super(context);
    initView(context);
  }

  public GradientRippleView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }


  private void addRipple() {
    paints.add(new Paint());
    paints.get(paints.size() - 1).setAntiAlias(true);
    paints.get(paints.size() - 1).setColor(Color.parseColor("#23ffffff"));
    paints.get(paints.size() - 1).setStrokeWidth(DisplayUtil.dpToPx(1));
    paints.get(paints.size() - 1).setStyle(Paint.Style.STROKE);
    // Each new ripple starts at a 60 dp radius; only x is read by draw.
    points.add(new Point(DisplayUtil.dpToPx(60), DisplayUtil.dpToPx(60)));
  }

  private void initView(Context context) {
    this.context = context;
    addRipple();

  }

  private Runnable gradientRun = new Runnable() {
    @Override
    public void run() {
      if (!startAnim) {
        return;
      }
      for (int i = 0; i < points.size(); i++) {
        points.get(i).x += 5;
        points.get(i).y += 5;

      }

      // Only the entry at index 1 is checked and removed, so element 0 stays in the lists.
      if (points.size() > 1) {
        if (points.get(1).x >= width) {
          points.remove(1);
          paints.remove(1);
        }
      }


      // A new ripple is spawned once the newest one passes a third of the width; e.g. width 900
      // and 60 dp = 180 px, the radius reaches 305 after 25 ticks and a new ripple starts at 180.
      if (points.get(points.size() - 1).x > width / 3) {
        addRipple();
      }
      invalidate();
      // The loop continues only while the newest ripple is narrower than the view.
      if (points.get(points.size() - 1).x < width) {
        postDelayed(gradientRun, 30);
      }

    }
  };

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    for (int i = 0; i < points.size(); i++) {
      canvas.drawCircle(screenX, screenY, points.get(i).x, paints.get(i));
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    width = MeasureSpec.getSize(widthMeasureSpec);
    height = MeasureSpec.getSize(heightMeasureSpec);
    // Ripples are centred in the view.
    screenX = width / 2;
    screenY = height / 2;
  }


  public void startAnim() {
    this.startAnim = true;
    post(gradientRun);
  }

  public void stopAnim() {
    this.startAnim = false;
  }
}
