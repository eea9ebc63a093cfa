/*
 * Pops up a fixed-width list of strings at an anchor view and reports the tapped row through
 * CallBack, together with a params value stored beforehand. Showing and hiding both run a 200 ms
 * scale-and-fade animation from a pivot near the top right. dismiss is overridden so that the
 * window is removed only when the hide animation ends. Calling showAsDropDown while the menu is
 * open closes it instead.
 */
package com.zenrivio.anydroid.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrivio.anydroid.R;

import com.zenrivio.anydroid.adpater.base.ListDataAdapter;

import java.util.Arrays;

import app.util2.DisplayUtil;

/**
 * 弹出窗口
 * */
public class MenuPop<T> extends PopupWindow implements View.OnClickListener {

    private String[] data;
    private CallBack callBack;

    private T params;
    private ListView listView;
    private Context context;

    public MenuPop(Context context, String[] data, CallBack callBack) {
        super(View.inflate(context, R.layout.pop_menu, null), DisplayUtil.dpToPx(160.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.callBack = callBack;
        this.data = data;
        initPopup();
    }

    private void initPopup() {

        // A background drawable plus outside touchability lets taps outside the window close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        listView = getContentView().findViewById(R.id.listView);
        listView.setAdapter(new ListDataAdapter<String>(context, Arrays.asList(data)) {

            @Override
            public View getView(int position, View itemView, ViewGroup parent) {

                // Recycled rows are reused; only new ones are inflated from the text layout.
                if (itemView == null) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.text_tv, parent, false);
                }

                TextView textView = itemView.findViewById(R.id.text);
                textView.setText(getItem(position));

                return itemView;
            }

            @Override
            public void onClick(View v) {

            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // params is whatever setParams last stored, possibly null; the menu closes after every
            // pick.
            callBack.onItemClick(position, data[position], params);
            dismiss();
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void dismiss() {
        // Runs the hide animation; the real PopupWindow dismissal happens in its end listener.
        startAnim(false);
    }

    public void setParams(T params) {
        this.params = params;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        setFocusable(true);

        // Acts as a toggle: a second call while showing hides the menu.
        if (isShowing()) {
            dismiss();
            return;
        }

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Placed at the anchor's top-left in window coordinates, with yoff subtracted from x and
        // xoff added to y, rather than below the anchor.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - yoff, location[1] + xoff);
        startAnim(true);
    }

    public interface CallBack<T> {

        void onItemClick(int position, String item, T params);
    }

    public void startAnim(boolean show) {

        // The pivot sits 140 dp across a 160 dp wide window, at the top, so the menu grows out of
        // and shrinks into a point near its top right corner.
        this.getContentView().setPivotX(DisplayUtil.dpToPx(140.0F));
        this.getContentView().setPivotY(0);

        ObjectAnimator animator = ObjectAnimator.ofFloat(this.getContentView(), "scaleX", show ? 0f : 1.0f, show ? 1f : 0f);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this.getContentView(), "scaleY", show ? 0f : 1.0f, show ? 1f : 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this.getContentView(), "alpha", show ? 0f : 1.0f, show ? 1f : 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator).with(animator1).with(animator2);
        animatorSet.start();

        if (!show) {
            // Only the hide run needs the listener, because the window must stay until the shrink
            // finishes.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    MenuPop.super.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }


    }


}
