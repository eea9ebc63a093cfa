// Stand-in for the SwipyRefreshLayout library's SwipyRefreshLayout: a container whose content can be
// pulled down from its top and/or up from its bottom; a pull far enough shows a spinner on that
// edge and tells the OnRefreshListener which edge it was.
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private final ProgressBar spinner;
    private final int touchSlop;
    private final float triggerDistance;
    private boolean refreshing;
    private float downY;
    private float lastY;
    private boolean dragging;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * getResources().getDisplayMetrics().density;
        spinner = new ProgressBar(context);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        spinner.setLayoutParams(new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        spinner.setVisibility(View.GONE);
        addView(spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Which edges may be pulled from now on. */
    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    /** Shows or hides the spinner; it stays on the edge of the last pull (the top at first). */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            spinner.bringToFront();
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) return getChildAt(i);
        }
        return null;
    }

    private boolean canPullDown(View child) {
        return direction != SwipyRefreshLayoutDirection.BOTTOM && !child.canScrollVertically(-1);
    }

    private boolean canPullUp(View child) {
        return direction != SwipyRefreshLayoutDirection.TOP && !child.canScrollVertically(1);
    }

    /** A drag starts once the finger has moved past the touch slop towards an edge that may be pulled. */
    private void checkDragStart(View child, MotionEvent ev) {
        float dy = ev.getY() - downY;
        if ((dy > touchSlop && canPullDown(child)) || (dy < -touchSlop && canPullUp(child))) {
            dragging = true;
            lastY = ev.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = content();
        if (child == null || refreshing || !isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(child, ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = content();
        if (child == null || refreshing || !isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) checkDragStart(child, ev);
                if (!dragging) return true;
                // The content follows the finger at half speed, and never crosses back over its edge.
                float offset = child.getTranslationY() + (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (offset > 0 && !canPullDown(child)) offset = 0;
                if (offset < 0 && !canPullUp(child)) offset = 0;
                float max = triggerDistance * 2;
                child.setTranslationY(Math.max(-max, Math.min(max, offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = child.getTranslationY();
                child.animate().translationY(0).setDuration(200).start();
                boolean wasDragging = dragging;
                dragging = false;
                if (wasDragging && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(pulled) >= triggerDistance) {
                    SwipyRefreshLayoutDirection from = pulled > 0 ? SwipyRefreshLayoutDirection.TOP : SwipyRefreshLayoutDirection.BOTTOM;
                    ((LayoutParams) spinner.getLayoutParams()).gravity =
                            (pulled > 0 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
                    spinner.requestLayout();
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh(from);
                }
                return true;
            default:
                return true;
        }
    }
}
