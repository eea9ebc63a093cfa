// Stand-in for the Diooto library's DefaultCircleProgress: a round spinner in the middle of a viewer
// page while its picture loads.
package net.moyokoo.diooto.interfaces;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class DefaultCircleProgress {

    /** Adds a spinner to the page; the returned view is hidden when the picture is there. */
    public View attach(FrameLayout page) {
        ProgressBar bar = new ProgressBar(page.getContext());
        page.addView(bar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return bar;
    }
}
