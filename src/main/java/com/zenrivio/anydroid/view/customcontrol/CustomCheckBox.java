/*
 * Draws an animated circular checkbox whose whole look follows one progress value, from 0
 * (unchecked) to 1 (checked). setChecked either sets progress directly or starts an ObjectAnimator
 * on the "progress" property, which calls setProgress each frame and triggers a redraw. onDraw
 * splits progress into a fill phase (first half) and a tick-reveal phase (second half). It paints
 * both phases into two offscreen bitmaps that setVisibility allocates, so the setVisibility call
 * in initAttributes must happen before the first draw.
 */
package com.zenrivio.anydroid.view.customcontrol;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Checkable;

import com.zenrivio.anydroid.R;

/**
 * 自定义圆形对勾
 */
@SuppressWarnings("unused")
public class CustomCheckBox extends View implements Checkable {

    /**
     * Holds a dp count only until initAttributes replaces it with pixels; e.g. on a density-2
     * screen the default 18 becomes 36 px. onMeasure and the bitmap allocation read it as pixels.
     */
    private int size = 18;
    /**
     * Ranges from 0 to 1 and is written by the animator through setProgress, which it finds by the
     * property name.
     */
    private float progress;
    private boolean checked;
    /**
     * Animation only runs while the view is attached; a detached view jumps straight to the end
     * state.
     */
    private boolean attached;
    /**
     * With bitmap, the offscreen layer for the checked-colour fill, so CLEAR drawing there does
     * not erase the border and background on the view canvas.
     */
    private Canvas canvas;
    private Paint fillPaint;
    private Bitmap bitmap;
    private Paint clearPaint;
    private Paint borderPaint;
    /**
     * With clearBitmap, the layer that holds the tick icon, which clearStrokePaint partly erases.
     */
    private Canvas clearCanvas;
    private Bitmap clearBitmap;
    private Paint clearStrokePaint;
    private Paint backgroundPaint;
    /**
     * Kept so that a new animation or a direct setChecked can cancel the one still running.
     */
    private ObjectAnimator animator;
    private int checkedColor = 0xff27a1ff;
    private int borderColor = 0xcccccccc;
    private int backgroundColor = Color.parseColor("#ffffff");
    private Drawable icon;

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void animateCheck(boolean checked) {
        cancelAnimation();
        // With one value, ObjectAnimator starts from the current getProgress() result, so
        // reversing midway continues from the current fill; renaming getProgress or setProgress
        // would break this lookup.
        animator = ObjectAnimator.ofFloat(this, "progress", checked ? 1.0f : 0.0f);
        animator.setDuration(300);
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Styleable values are read by index: 0 background, 1 checked colour, 2 border colour, 3 size;
     * each falls back to the field's default.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckBox_Sample);
        size = a.getDimensionPixelSize(3, dpToPx(size));
        checkedColor = a.getColor(1, checkedColor);
        borderColor = a.getColor(2, borderColor);
        backgroundColor = a.getColor(0, backgroundColor);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode makes this paint punch transparent holes into whatever offscreen layer it
        // draws on.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearStrokePaint.setColor(Color.TRANSPARENT);
        clearStrokePaint.setStyle(Paint.Style.STROKE);
        clearStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(1));

        icon = context.getResources().getDrawable(R.mipmap.custom_checkbox_tick);

        // When visible, this also allocates the offscreen bitmaps that onDraw dereferences, so it
        // must run after size is read.
        setVisibility(getVisibility());
        a.recycle();
    }

    /**
     * Rounds up, so any positive dp yields at least 1 px; e.g. density 1.5 and dp 1 give ceil(1.5)
     * = 2.
     */
    public int dpToPx(float dp) {
        if (dp == 0) {
            return 0;
        }
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) Math.ceil(metrics.density * dp);
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // A stroke as wide as the whole view lets one circle cover a thick band of the icon layer.
        clearStrokePaint.setStrokeWidth(size);
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        // The layer is reused each frame, so the previous frame's pixels must be cleared first.
        bitmap.eraseColor(Color.TRANSPARENT);
        float baseRadius = getMeasuredWidth() / 2;
        // Example: progress 0.25 gives fillProgress 0.5 and checkProgress 0; progress 0.75 gives
        // fillProgress 1 and checkProgress 0.5.
        float fillProgress = progress >= 0.5f ? 1.0f : progress / 0.5f;
        float checkProgress = (progress < 0.5f) ? 0.0f : (progress - 0.5f) / 0.5f;
        // Counts from 0 at the start of either transition, because unchecking runs progress from 1
        // down to 0.
        float animProgress = checked ? progress : (1.0f - progress);
        // Briefly shrinks the circle at the start of a transition. With dpToPx(2) = 4,
        // animProgress 0.05 trims 0.2 px and 0.1 trims 4 - 0.4 = 3.6 px; from 0.15 on the full
        // radius is used.
        if (animProgress < 0.075f) {
            baseRadius -= dpToPx(2) * animProgress;
        } else if (animProgress < 0.150f) {
            baseRadius -= (dpToPx(2) - dpToPx(2) * animProgress);
        }

        borderPaint.setColor(borderColor);
        canvas.drawCircle(w / 2, h / 2, baseRadius - dpToPx(1), borderPaint);
        // A value of 0 (fully transparent) skips the background disc.
        if (backgroundColor != 0) {
            backgroundPaint.setColor(backgroundColor);
            canvas.drawCircle(w / 2, h / 2, baseRadius - dpToPx(1), backgroundPaint);
        }
        fillPaint.setColor(checkedColor);
        this.canvas.drawCircle(w / 2, h / 2, baseRadius, fillPaint);
        // Erasing a centre disc of radius baseRadius × (1 - fillProgress) leaves a ring that
        // thickens inward until, at fillProgress 1, the disc is solid.
        this.canvas.drawCircle(w / 2, h / 2, baseRadius * (1.0f - fillProgress), clearPaint);
        canvas.drawBitmap(bitmap, 0, 0, null);
        clearBitmap.eraseColor(Color.TRANSPARENT);
        final int intrinsicWidth = icon.getIntrinsicWidth();
        final int intrinsicHeight = icon.getIntrinsicHeight();
        // The icon is centred at its intrinsic size and is not scaled to the view.
        final int left = (w - intrinsicWidth) / 2;
        final int top = (getMeasuredHeight() - intrinsicHeight) / 2;
        icon.setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight);
        icon.draw(clearCanvas);
        // Erases the icon under a band around a circle whose radius shrinks from baseRadius toward
        // 0 as checkProgress rises, which changes how much of the tick remains.
        clearCanvas.drawCircle(w / 2, h / 2, baseRadius * (1.0f - checkProgress), clearStrokePaint);
        canvas.drawBitmap(clearBitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode comes from whichever raw spec int is smaller, while both dimensions request
        // this.size.
        int size = Math.min(widthMeasureSpec, heightMeasureSpec);
        int count = MeasureSpec.makeMeasureSpec(this.size, MeasureSpec.getMode(size));
        super.onMeasure(count, count);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean animate) {
        // A repeated state is ignored, so no animation restarts.
        if (checked == this.checked) {
            return;
        }
        this.checked = checked;
        if (!attached || !animate) {
            cancelAnimation();
            setProgress(checked ? 1.0f : 0.0f);
        } else {
            animateCheck(checked);
        }
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }

    public void setProgress(float progress) {
        // Skipping equal values avoids redundant redraws while the animator ticks.
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public void setSize(int size) {
        // Takes pixels; bitmaps that already exist keep their old dimensions, because
        // setVisibility creates them only once.
        this.size = size;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The bitmaps are created once, at the first VISIBLE call, each sized size × size.
        if (visibility == VISIBLE && bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            clearBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            clearCanvas = new Canvas(clearBitmap);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
