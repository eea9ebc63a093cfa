/*
 * An image view that moves and resizes itself by setting its frame directly instead of going
 * through layout. One finger drags the frame, but only along an axis on which the image already
 * covers the screen. Two fingers pinch, growing or shrinking the frame equally on all sides within
 * limits derived from the bitmap and the screen size. setScreen_W and setScreen_H should be called
 * before setImageBitmap, because the limits and the edge checks read the screen size. MODE records
 * which gesture is in progress between touch events.
 */
package com.zenrivio.anydroid.view.customcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class GeometryImageView extends AppCompatImageView {
    private int activePointer = -1;
    /**
     * lastRaw* hold the finger's last raw screen position; offsetX is the touch x inside the view
     * and offsetY is the raw y minus getTop(), both fixed at ACTION_DOWN.
     */
    private float lastRawX, lastRawY, offsetX, offsetY;
    private MODE mode;
    /**
     * oldDistance is the pinch baseline, advanced only when a scale step is applied.
     */
    private float oldDistance, newDistance;
    /**
     * Set by setScale when the frame spans the whole screen on that axis; only then may a drag
     * move it along that axis.
     */
    private boolean fitVertical, fitHorizontal;//图片是否到屏幕的边界
    private int screenHeight, screenWidth;//屏幕的宽高
    private int maxHeight, minHeight, maxWidth, minWidth;// 最大、最小宽高
    private int imageHeight, imageWidth;// 图片的宽高
    private int frameBottom, frameRight, frameLeft, frameTop;// 图片四个方向对应的坐标
    private boolean zoomEnabled = true;//是否允许放大缩小

    public GeometryImageView(Context context) {
        super(context);

    }

    public GeometryImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 计算两指间的距离
     */
    private float spacing(MotionEvent event) {
        // Only pointers 0 and 1 count; e.g. (0,0) and (3,4) give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * 开始缩放图片模式
     */
    void startZoom(MotionEvent event) {
        // Zoom starts only when exactly two pointers are down; a third finger is ignored.
        if (event.getPointerCount() == 2) {//2根手指
            mode = MODE.ZOOM;
            oldDistance = spacing(event);
        }
    }

    /**
     * 开始拖动图片
     * 记录点击那一刻的坐标
     */
    void startDrag(MotionEvent event) {
        mode = MODE.DRAG;
        lastRawX = (int) event.getRawX();
        lastRawY = (int) event.getRawY();
        offsetX = (int) event.getX();
        offsetY = lastRawY - this.getTop();
    }

    /**
     * 移动图片
     * 如果是DRAG模式，那么要自适应横向和竖向
     * 如果是ZOOM模式，根据移动的距离去判断缩放
     */
    void moveImage(MotionEvent event) {

        if (mode == MODE.DRAG) {// 拖曳模式
            // The proposed frame keeps the touch point at its original offset; e.g. lastRawX 500,
            // offsetX 100 and width 2000 give left 400 and right 2400.
            double left = lastRawX - offsetX;
            double right = lastRawX + this.getWidth() - offsetX;
            double top = lastRawY - offsetY;
            double bottom = lastRawY - offsetY + this.getHeight();

            // 图片宽度大于手机屏幕的宽度
            if (fitHorizontal) {
                // Clamps so no gap opens at the screen edges; in the example, left 400 becomes 0
                // and right becomes 2000.
                if (left >= 0) {
                    left = 0;
                    right = this.getWidth();
                }
                if (right <= screenWidth) {
                    right = screenWidth;
                    left = screenWidth - this.getWidth();
                }
            } else {
                // An axis that does not cover the screen keeps its current position.
                left = this.getLeft();
                right = this.getRight();
            }

            if (fitVertical) {
                if (top >= 0) { // 确定上下左右的边界
                    top = 0;
                    bottom = this.getHeight();
                }
                if (bottom <= screenHeight) {
                    bottom = screenHeight;
                    top = screenHeight - this.getHeight();
                }
            } else {
                top = this.getTop();
                bottom = this.getBottom();
            }
            // Nothing is applied when neither axis covers the screen, so a small image cannot be
            // dragged.
            if (fitHorizontal || fitVertical) {
                applyFrame((int) left, (int) top, (int) right, (int) bottom);
            }
            lastRawY = (int) event.getRawY();
            lastRawX = (int) event.getRawX();
        } else if (mode == MODE.ZOOM) {// 缩放模式
            newDistance = spacing(event);
            // Changes of 5 px or less are ignored as jitter, and a zero baseline would divide by
            // zero; small movements add up until one step passes the threshold.
            if (Math.abs(newDistance - oldDistance) > 5f && Math.abs(oldDistance) > 0f) {
                float scale = newDistance / oldDistance;
                setScale(scale);
                oldDistance = newDistance;
            }
        }
    }

    /**
     * 根据参数设置当前位置
     *
     * @param left   left
     * @param top    top
     * @param right  right
     * @param bottom bottom
     */
    protected void applyFrame(int left, int top, int right, int bottom) {
        frameLeft = left;
        frameTop = top;
        frameRight = right;
        frameBottom = bottom;
        setFrame(left, top, right, bottom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 不允许缩放时，不处理触屏事件
     * 拖动 缩放处理
     *
     * @param event 触屏事件
     * @return 始终消费事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return true;
        }
        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                moveImage(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the gesture; the remaining finger does nothing until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_UP:
                mode = MODE.NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startZoom(event);
                break;
        }
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm == null) return;
        //获得图片的宽高
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();

        // Example: a 400×300 image on a 1080×1920 screen gets a maximum of 2160×3840, since 1200
        // is below 2160, and a minimum of 540×960, since 200 is below 540. While the screen size
        // is still 0, only the image sets the limits.
        maxWidth = 3 * imageWidth;
        maxHeight = 3 * imageHeight;

        if (maxWidth < 2 * screenWidth) {
            maxWidth = 2 * screenWidth;
            maxHeight = 2 * screenHeight;
        }
        //设置缩小最小宽高,这里图片的大小缩小到1/4
        minWidth = imageWidth / 2;
        minHeight = imageHeight / 2;

        if (minWidth < screenWidth / 2) {
            minWidth = screenWidth / 2;
            minHeight = screenHeight / 2;
        }
    }

    /**
     * 缩放图片
     *
     * @param scale scale，图片放大倍数
     */
    void setScale(float scale) {
        // Each side moves by a quarter of the size change; e.g. width 1000 and scale 1.2 give disX
        // 50, so the width grows by 100.
        int disX = (int) (getWidth() * Math.abs(1 - scale)) / 4;//每次放大倍数
        int disY = (int) (getHeight() * Math.abs(1 - scale)) / 4;

        // The limit is checked before the step, so one step can go past maxWidth.
        if (scale > 1 && getWidth() <= maxWidth) {//放大
            frameLeft = this.getLeft() - disX;
            frameTop = this.getTop() - disY;
            frameRight = this.getRight() + disX;
            frameBottom = this.getBottom() + disY;

            // Growing recomputes whether the frame now covers the screen on each axis.
            fitVertical = frameTop <= 0 && frameBottom >= screenHeight;
            fitHorizontal = frameLeft <= 0 && frameRight >= screenWidth;

            applyFrame(frameLeft, frameTop, frameRight, frameBottom);

        } else if (scale < 1 && getWidth() >= minWidth) {//缩小
            frameLeft = this.getLeft() + disX;
            frameTop = this.getTop() + disY;
            frameRight = this.getRight() - disX;
            frameBottom = this.getBottom() - disY;

            // If shrinking would open a gap above the top edge (frameTop > 0), the top is pinned
            // at 0 and the bottom takes the whole 2 × disY; if that leaves a gap at the bottom,
            // the bottom is pinned to screenHeight and fitVertical is cleared. The next three
            // blocks apply the same rule to the bottom, left and right edges.
            if (fitVertical && frameTop > 0) {
                frameTop = 0;
                frameBottom = this.getBottom() - 2 * disY;
                if (frameBottom < screenHeight) {
                    frameBottom = screenHeight;
                    fitVertical = false;
                }
            }
            if (fitVertical && frameBottom < screenHeight) {
                frameBottom = screenHeight;
                frameTop = this.getTop() + 2 * disY;
                if (frameTop > 0) {
                    frameTop = 0;
                    fitVertical = false;
                }
            }
            if (fitHorizontal && frameLeft >= 0) {
                frameLeft = 0;
                frameRight = this.getRight() - 2 * disX;
                if (frameRight <= screenWidth) {
                    frameRight = screenWidth;
                    fitHorizontal = false;
                }
            }
            if (fitHorizontal && frameRight <= screenWidth) {
                frameRight = screenWidth;
                frameLeft = this.getLeft() + 2 * disX;
                if (frameLeft >= 0) {
                    frameLeft = 0;
                    fitHorizontal = false;
                }
            }
            applyFrame(frameLeft, frameTop, frameRight, frameBottom);
        }
    }

    public void setScreen_H(int screenH) {
        this.screenHeight = screenH;
    }

    public void setScreen_W(int screen_W) {
        this.screenWidth = screen_W;
    }

    public void setZoom(boolean zoom) {
        this.zoomEnabled = zoom;
    }

}
