/*
 * A vertical letter index along the right edge of the view, holding '#' and A to Z by default.
 * Touching or dragging picks the letter whose box is under the finger, colours it, reports it
 * through the CallBack and fades in a separate centre TextView. On release, the letter is reported
 * again and the centre letter fades out. While a finger is down, draw pushes the selected letter
 * and up to two neighbours on each side further left with larger text. scrollLetterTo lets outside
 * code highlight a letter, but it is ignored during a touch.
 */
package com.zenrivio.anydroid.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.util2.DisplayUtil;

public class ContactAlphabeticIndexView extends View {
    private List<LetterItem> alphabeticData;//要显示的所有字符列表
    private CallBack callBack;//点击回调接口
    private int textSize = DisplayUtil.spToPx(12);  //字体大小
    private int margin = DisplayUtil.dpToPx(5);     //右边距
    private int selectColor = Color.parseColor("#27A1FF");    //选中状态的颜色
    private int normalColor = Color.parseColor("#999999");    //正常状态的颜色
    /**
     * Starts at '#', matching the first item that setAllListData marks as selected.
     */
    private char selectChar = '#';                  //当前选中的字符
    private boolean isTouch;                        //是否刚刚点击事件
    private boolean isScroll;                       //是否刚刚滑动事件
    private TextView centerLetter;                  //中间显示的字符
    private int width;                              //控件总宽度
    private int height;                             //控件总高度
    /**
     * The vertical step between letter rows, computed in onMeasure.
     */
    private int topLocation;                        //每个节点文本应改在的位置

    public ContactAlphabeticIndexView(Context context) {
        super(context);
        initView();
    }

    public ContactAlphabeticIndexView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    //修改指示字母
    private void changeLetter() {
        if (centerLetter != null) {
            centerLetter.setText(selectChar + "");
            // While touching, the fade-in runs only if the letter is fully transparent, so
            // dragging across letters does not restart it. Every change outside a touch, including
            // scrollLetterTo, sets the alpha to 1 and fades it to 0 over 800 ms.
            if (!isTouch || !(centerLetter.getAlpha() > 0)) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(centerLetter, "alpha", isTouch ? 0 : 1, isTouch ? 1 : 0);
                objectAnimator.setDuration(800);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.start();
            }
        }
    }

    //修改界面
    private void changeUI(MotionEvent event) {
        // Hit-tests each letter's box. Boxes stay at -1 until the first draw after measuring, so
        // touches before that select nothing. The callback fires on every event that lands inside
        // a box, even when the letter is unchanged.
        for (LetterItem letterItem : alphabeticData) {
            Rect bounds = letterItem.getBounds();
            if (bounds.contains((int) event.getX(), (int) event.getY())) {
                selectChar = letterItem.letter;
                letterItem.setSelected(true);
                letterItem.getPaint().setColor(selectColor);
                if (callBack != null) {
                    callBack.selectIndex(selectChar);
                }
                changeLetter();
                invalidate();
            } else {
                letterItem.setSelected(false);
                letterItem.getPaint().setColor(normalColor);
            }
        }
    }

    private void initView() {
        setAllListData('#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z');
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                // ACTION_DOWN falls through to ACTION_MOVE, so the first touch selects a letter at
                // once.
                case MotionEvent.ACTION_DOWN:
                    isTouch = true;
                    isScroll = false;
                case MotionEvent.ACTION_MOVE:
                    changeUI(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchUp();
                    break;
            }
            // Returning true consumes the gesture, so the move and up events keep arriving here.
            return true;
        });
    }

    //手指抬起
    private void touchUp() {
        isTouch = false;
        for (LetterItem letterItem : alphabeticData) {
            letterItem.setSelected(letterItem.letter == selectChar);
            letterItem.getPaint().setColor(letterItem.letter == selectChar ? selectColor : normalColor);
            // Puts back the left edge and text size that were changed while touching.
            letterItem.getBounds().left = width - textSize - margin * 2;
            letterItem.getPaint().setTextSize(textSize);
        }
        // Reports the final letter on release, even when it was already reported during the drag.
        if (callBack != null) {
            callBack.selectIndex(selectChar);
        }
        changeLetter();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (int i = 0; i < alphabeticData.size(); i++) {
            // A top of -1 marks a box that has not been laid out. Example: height 900 with 27
            // letters gives topLocation 600/27 = 22, so '#' gets a top of 22 + 150 = 172 and 'Z'
            // gets 22 × 27 + 150 = 744.
            if (alphabeticData.get(i).getBounds().top == -1 && width > 0 && height > 0) {
                alphabeticData.get(i).getBounds().left = width - textSize - margin * 2;
                alphabeticData.get(i).getBounds().right = width - margin;
                alphabeticData.get(i).getBounds().top = topLocation * (i + 1) + height / 6;
                alphabeticData.get(i).getBounds().bottom = topLocation * (i + 1) + textSize + height / 6;
            }
            // Each item is first reset to its base left edge and size, then shifted by its
            // distance from the selected letter. The selected letter moves 5 margins with text 6
            // px larger, one row away moves 4 margins with +4, and two rows away moves 3 margins
            // with +2. Neighbours are found by paint colour. At the ends, the index is clamped to
            // i itself, which fails those tests because i is not the selected item there.
            if (isTouch) {
                alphabeticData.get(i).getBounds().left = width - textSize - margin * 2;
                alphabeticData.get(i).getPaint().setTextSize(textSize);
                if (alphabeticData.get(i).getPaint().getColor() == selectColor) {
                    alphabeticData.get(i).getBounds().left = width - textSize - margin * 5;
                    alphabeticData.get(i).getPaint().setTextSize(textSize + 6);
                } else if (alphabeticData.get(i > 0 ? i - 1 : i).getPaint().getColor() == selectColor || alphabeticData.get(i < alphabeticData.size() - 1 ? i + 1 : i).getPaint().getColor() == selectColor) {
                    alphabeticData.get(i).getBounds().left = width - textSize - margin * 4;
                    alphabeticData.get(i).getPaint().setTextSize(textSize + 4);
                } else if (alphabeticData.get(i > 1 ? i - 2 : i).getPaint().getColor() == selectColor || alphabeticData.get(i < alphabeticData.size() - 2 ? i + 2 : i).getPaint().getColor() == selectColor) {
                    alphabeticData.get(i).getBounds().left = width - textSize - margin * 3;
                    alphabeticData.get(i).getPaint().setTextSize(textSize + 2);
                }
            }
            // Text is centred horizontally at left + margin, and the box top serves as the
            // baseline.
            canvas.drawText(alphabeticData.get(i).letter + "", alphabeticData.get(i).getBounds().left + margin, alphabeticData.get(i).getBounds().top, alphabeticData.get(i).getPaint());
        }
    }

    public char getSelectChar() {
        return selectChar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // The rows share two thirds of the height, and draw adds height/6 above the first row;
        // integer division drops the remainder. An empty letter list makes this an integer
        // division by zero.
        topLocation = (height - height / 3) / alphabeticData.size();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the view ends any touch state and restores the highlight colours and base left
        // edges.
        if (visibility == INVISIBLE || visibility == GONE) {
            isTouch = false;
            for (LetterItem letterItem : alphabeticData) {
                letterItem.setSelected(letterItem.letter == selectChar);
                letterItem.getPaint().setColor(letterItem.letter == selectChar ? selectColor : normalColor);
                letterItem.getBounds().left = width - textSize - margin * 2;
            }
        }
    }

    public void scrollLetterTo(char letter) {
        // Ignored during a touch, so outside scrolling cannot override the letter under the
        // finger.
        if (isTouch) {
            return;
        }
        this.selectChar = letter;
        for (LetterItem letterItem : alphabeticData) {
            if (letterItem.getLetter() == selectChar) {
                isScroll = true;
                letterItem.setSelected(true);
                letterItem.getPaint().setColor(selectColor);
            } else {
                letterItem.setSelected(false);
                letterItem.getPaint().setColor(normalColor);
            }
        }
        changeLetter();
        invalidate();
    }

    /**
     * Replaces the whole letter list, with the first letter starting in selectColor. Boxes start
     * at -1 so the next draw lays them out. selectChar is left unchanged.
     */
    public void setAllListData(char... less) {
        alphabeticData = new ArrayList<>();
        for (char letter : less) {
            Paint paint = new Paint();
            paint.setColor(alphabeticData.size() == 0 ? selectColor : normalColor);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            alphabeticData.add(new LetterItem(paint, new Rect(-1, -1, -1, -1), letter, alphabeticData.size() == 0));
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setCenterLetter(TextView centerLetter) {
        this.centerLetter = centerLetter;
    }

    /**
     * Per-letter state. Its own Paint carries both the colour and the current text size, and its
     * Rect is both the layout box and the hit box. Drawing and neighbour lookup go by the paint
     * colour.
     */
    private class LetterItem {
        private Paint paint;
        private Rect bounds;
        private char letter;
        private boolean selected;

        public LetterItem(Paint paint, Rect bounds, char letter, boolean selected) {
            this.paint = paint;
            this.bounds = bounds;
            this.letter = letter;
            this.selected = selected;
        }

        public char getLetter() {
            return letter;
        }

        public Rect getBounds() {
            return bounds;
        }

        public Paint getPaint() {
            return paint;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Receives the letter on each touch hit inside a box and again on release.
     */
    public interface CallBack {
        void selectIndex(char index);
    }

}
