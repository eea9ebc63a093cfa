package com.zenrivio.anydroid.widget.bubblepop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.util2.DisplayUtil;

/**
 * Content frame of BubbleWithArrowPopup: a white rounded box with a small triangle on its top
 * edge pointing at the anchor. The triangle sits 20dp from the right edge, moved by the
 * triangle offset (px, positive to the right).
 */
public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final int arrowHeight = DisplayUtil.dpToPx(8f);
    private final int radius = DisplayUtil.dpToPx(6f);
    private int triangleOffset;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(DisplayUtil.dpToPx(2f), 0, DisplayUtil.dpToPx(1f), 0x40000000);
        setPadding(0, arrowHeight, 0, 0);
    }

    public int getTriangleOffset() {
        return triangleOffset;
    }

    public void setTriangleOffset(int triangleOffset) {
        this.triangleOffset = triangleOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        box.set(0, arrowHeight, getWidth(), getHeight());
        canvas.drawRoundRect(box, radius, radius, paint);
        float tip = getWidth() - DisplayUtil.dpToPx(20f) + triangleOffset;
        path.reset();
        path.moveTo(tip - arrowHeight, arrowHeight);
        path.lineTo(tip, 0);
        path.lineTo(tip + arrowHeight, arrowHeight);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
