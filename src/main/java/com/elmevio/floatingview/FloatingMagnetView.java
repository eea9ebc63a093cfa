package com.elmevio.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout the user can drag inside its parent. On release it slides to the nearer of the
 * parent's left and right edges, kept within the parent's height. Taps that do not move past the
 * touch slop still reach the children.
 */
public class FloatingMagnetView extends FrameLayout {
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (dragging) {
                    setX(startX + ev.getRawX() - downRawX);
                    setY(startY + ev.getRawY() - downRawY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveToEdge();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent ev) {
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        startX = getX();
        startY = getY();
        dragging = false;
    }

    private void checkDragStart(MotionEvent ev) {
        if (Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop) {
            dragging = true;
        }
    }

    private void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        float maxX = parent.getWidth() - getWidth();
        float targetX = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : maxX;
        float maxY = Math.max(0, parent.getHeight() - getHeight());
        float targetY = Math.max(0, Math.min(maxY, getY()));
        animate().x(targetX).y(targetY).setDuration(200).start();
    }
}
