// Stand-in for the Diooto library's TextIndexIndicator: a "3/10" text at the top of the image viewer.
package net.moyokoo.diooto.interfaces;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TextIndexIndicator {
    private TextView textView;

    public void attach(FrameLayout parent) {
        textView = new TextView(parent.getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = (int) (16 * parent.getResources().getDisplayMetrics().density);
        parent.addView(textView, lp);
    }

    public void onShow(int position, int count) {
        textView.setText((position + 1) + "/" + count);
    }
}
