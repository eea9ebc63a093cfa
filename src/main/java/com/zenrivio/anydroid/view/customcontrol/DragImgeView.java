/*
 * Turns an image button into a draggable one once setDrag(true) is called. It follows the finger
 * by changing its translation, clamped so it stays inside a width × height area given through
 * setWH. The limits come from the layout position at the first touch only. A gesture that travels
 * beyond the system touch slop counts as a drag, and the button then receives a cancel so no click
 * fires; with dragging off, events pass straight to the button.
 */
package com.zenrivio.anydroid.view.customcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * 自定义可拖动的ImageButton
 */
public class DragImgeView extends AppCompatImageButton {
    // 上次的横纵坐标
    private float lastX;
    /**
     * Raw screen position of the previous event; each move shifts the button by the difference
     * from it.
     */
    private float lastY;

    // 拖动时的可移动范围
    private float minX;
    /**
     * Translation limits; e.g. getLeft() 100, area width 1080 and view width 200 give minX -100
     * and maxX 780.
     */
    private float maxX;
    private float minY;
    private float maxY;

    /**
     * Area size from setWH, which must be set before the first touch because the limits are fixed
     * then.
     */
    private int width;
    private int height;
    private int downX;
    private boolean moved;

    private boolean dragEnabled = false;//默认为false不可拖动

    private int downY;
    private long downTime = 0;
    private long upTime = 0;
    private int touchSlop;

    private boolean firstTouch = true;

    public DragImgeView(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public DragImgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public DragImgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return super.onTouchEvent(event);
        }

        int curX = (int) event.getRawX();
        int curY = (int) event.getRawY();
        // Uses the unmasked action, so secondary-pointer events match no case and only update
        // lastX and lastY.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstTouch) {
                    firstTouch = false;
                    int left = getLeft();
                    int top = getTop();
                    minX = -left;
                    maxX = width - left - getWidth();
                    minY = -top;
                    maxY = height - top - getHeight();
                }
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                moved = false;
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts once either axis exceeds touchSlop from the down point.
                if (Math.abs(downX - event.getRawX()) >= touchSlop
                        || Math.abs(downY - event.getRawY()) >= touchSlop) {
                    moved = true;
                    float offsetX = curX - lastX;
                    float offsetY = curY - lastY;
                    // Clamped into [minX, maxX]; with the numbers above, a translation of 800
                    // becomes 780.
                    float newX = getTranslationX() + offsetX;
                    if (newX < minX) {
                        newX = minX;
                    }
                    if (newX > maxX) {
                        newX = maxX;
                    }
                    float newY = getTranslationY() + offsetY;
                    if (newY < minY) {
                        newY = minY;
                    }
                    if (newY > maxY) {
                        newY = maxY;
                    }
                    setTranslationX(newX);
                    setTranslationY(newY);
                }
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                moved = upTime - downTime > 500;
                // 超出触摸阈值视为拖动，不触发点击事件
                moved = Math.abs(downX - event.getRawX()) > touchSlop
                        || Math.abs(downY - event.getRawY()) > touchSlop;
                break;
        }

        // Updated for every event, DOWN included, so the first move measures from the down point.
        lastX = curX;
        lastY = curY;
        // Once a gesture counts as a drag, the button sees a cancelled copy, which clears its
        // pressed state and prevents a click.
        if (moved) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return false;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Width and height feed the drag limits.
     */
    public void setWH(int width, int height) {
        // Must be called before the first touch, because the limits are computed only once.
        this.width = width;
        this.height = height;
    }


    //设置是否可以拖动
    public void setDrag(boolean dragEnable) {
        this.dragEnabled = dragEnable;
    }
}
