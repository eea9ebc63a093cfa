/*
 * Draws a round status badge for a task. A cross is drawn for running or waiting, and only while
 * cancelling is enabled. An exclamation mark is drawn for pause or failed. Any other TaskEnum
 * value leaves only what super.draw paints. Fill and stroke colours come from the TaskStatusButton
 * styleable attributes, with defaults. Setters change the state and trigger invalidate so the next
 * draw picks it up.
 */
package com.zenrivio.anydroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;
import com.zenrivio.protocol.taskenum.TaskEnum;

public class TaskStatusButton extends View {
    /**
     * Starts as failed, so the exclamation mark shows until setTaskEnum is called.
     */
    private TaskEnum taskEnum = TaskEnum.failed;
    private Paint bgPaint, penPaint;
    private boolean enableCancel = true;

    public TaskStatusButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TaskStatusButton, 0, 0);
        bgPaint = new Paint();
        bgPaint.setColor(typedArray.getColor(R.styleable.TaskStatusButton_bgColor, Color.parseColor("#EB5858")));
        bgPaint.setAntiAlias(true);

        penPaint = new Paint();
        penPaint.setColor(typedArray.getColor(R.styleable.TaskStatusButton_penColor, Color.WHITE));
        // Colours are read into the paints before recycle, since the TypedArray must not be used
        // afterwards.
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        // All glyph geometry is scaled from the area inside the padding, so the drawing stays
        // centred when padding is uneven.
        int contentWidth = getWidth() - paddingRight - paddingLeft;
        int contentHeight = getHeight() - paddingBottom - paddingTop;
        switch (taskEnum) {
            case running:
            case waiting:
                // Cancel cross
                if (enableCancel) {
                    // Stroke is one seventh of the content width, e.g. 70 px wide gives a 10 px
                    // line.
                    penPaint.setStrokeWidth(contentWidth / 7.0f);
                    canvas.drawRoundRect(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom, getWidth() - paddingRight, getHeight() - paddingBottom, bgPaint);
                    // Each diagonal is inset by content / 3.5 on every side, e.g. 70 px content
                    // leaves a 20 px margin around the cross.
                    canvas.drawLine(paddingLeft + contentWidth / 3.5f, paddingTop + contentHeight / 3.5f, getWidth() - (paddingRight + contentWidth / 3.5f), getHeight() - (paddingBottom + contentHeight / 3.5f), penPaint);
                    canvas.drawLine(getWidth() - (paddingRight + contentWidth / 3.5f), paddingTop + contentHeight / 3.5f, paddingLeft + contentWidth / 3.5f, getHeight() - (paddingBottom + contentHeight / 3.5f), penPaint);
                }
                break;
            case pause:
            case failed:
                // Exclamation mark
                penPaint.setStrokeWidth(contentWidth / 7.0f);
                canvas.drawRoundRect(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom, getWidth() - paddingRight, getHeight() - paddingBottom, bgPaint);
                // The bar runs from contentHeight / 6 below the top to contentHeight / 3 above the
                // bottom, e.g. 90 px gives top+15 to bottom-30.
                canvas.drawLine(getWidth() / 2, contentHeight / 6.0f + paddingTop, getWidth() / 2,
                        getHeight() - paddingBottom - contentHeight / 3.0f, penPaint);
                // The dot segment spans contentHeight / 4.5 to / 9 above the bottom, e.g. 90 px
                // gives bottom-20 to bottom-10, leaving a gap below the bar.
                canvas.drawLine(getWidth() / 2, getHeight() - paddingBottom - contentHeight / 4.5f,
                        getWidth() / 2, getHeight() - paddingBottom - contentHeight / 9.0f, penPaint);
                break;
            default:
        }
    }

    public TaskEnum getTaskEnum() {
        return taskEnum;
    }

    public void setEnableCancel(boolean enableCancel) {
        this.enableCancel = enableCancel;
        // Redraws unconditionally, since the cross appears or vanishes only in the running and
        // waiting states.
        invalidate();
    }

    public void setTaskEnum(TaskEnum taskEnum) {
        // Skips invalidate when the state is unchanged, avoiding redundant redraws on repeated
        // updates.
        if (this.taskEnum != taskEnum) {
            this.taskEnum = taskEnum;
            invalidate();
        }
    }
}
