/*
 * Draws a 72 dp shape that starts as a circle and widens into a flatter rounded rectangle filled
 * with a blue gradient. The animation is posted at construction and repeats every 30 ms until the
 * shape is wider than the view.
 */
package com.zenrivio.anydroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util2.DisplayUtil;

/**
 * 椭圆形状到矩形  渐变动画
 * */
public class OvalToRectAnimView extends View {

    private RectF rect;
    private Paint paint;

    private int width;
    private int height;

    public OvalToRectAnimView(Context context) {
        super(context);
        initView();
    }

    public OvalToRectAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        width = DisplayUtil.dpToPx(72.0F);
        height = DisplayUtil.dpToPx(72.0F);

        rect = new RectF(0,0, width, height);
        paint = new Paint();
        paint.setAntiAlias(true);

        post(animRunnable);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // width and height double as the corner radii; at the full 72 dp they round the square
        // into a circle, and shrinking them squares the corners.
        canvas.drawRoundRect(rect, width, height, paint);
    }

    private Runnable animRunnable= new Runnable() {
        @Override
        public void run() {

            if(rect.right > getWidth()) {
                return;
            }

            // Each tick adds 5 px to the width and 2 px to the height and takes 1 px from each
            // radius; the gradient is rebuilt because its end follows the growing corner.
            rect.right += 5;
            rect.bottom += 2;
            width--;
            height--;

            paint.setShader(new LinearGradient(rect.right / 2, 0, rect.right, rect.bottom, Color.parseColor("#90DEFF"),
                    Color.parseColor("#1FA7EB"), Shader.TileMode.CLAMP));

            invalidate();
            postDelayed(animRunnable, 30);
        }
    };

}
