// Stand-in for the TwinklingRefreshLayout library's TwinklingRefreshLayout: a container whose content
// can be pulled down past its top (refresh) or up past its bottom (load more) and springs back
// when released.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether the content may be pulled past its top. */
    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    /** Whether the content may be pulled past its bottom. */
    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** Whether the content may be pulled past either edge, even with refresh and load more off. */
    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPullDown(View child) {
        return (enableRefresh || enableOverScroll) && !child.canScrollVertically(-1);
    }

    private boolean canPullUp(View child) {
        return (enableLoadmore || enableOverScroll) && !child.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = content();
        if (child == null) return false;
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

    /** A drag starts once the finger has moved past the touch slop towards an edge that may be pulled. */
    private void checkDragStart(View child, MotionEvent ev) {
        float dy = ev.getY() - downY;
        if ((dy > touchSlop && canPullDown(child)) || (dy < -touchSlop && canPullUp(child))) {
            dragging = true;
            lastY = ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = content();
        if (child == null) return false;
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
                float max = getHeight() / 4f;
                child.setTranslationY(Math.max(-max, Math.min(max, offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                child.animate().translationY(0).setDuration(200).start();
                return true;
            default:
                return true;
        }
    }
}
