package floating;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elmevio.floatingview.EnFloatingView;
import com.zenrivio.anydroid.MainApplication;

/**
 * Keeps the one floating music view of the process and moves it into the content frame of the
 * activity in front: an activity's start takes it over, its stop gives it up if it still holds it.
 */
public class FloatingViewManager {
    private static FloatingViewManager instance;
    private EnFloatingView floatView;

    public static synchronized FloatingViewManager getInstance() {
        if (instance == null) {
            instance = new FloatingViewManager();
        }
        return instance;
    }

    /**
     * Called by every activity's onCreate; creates the view once.
     */
    public void init() {
        create();
    }

    /**
     * Creates the view (bottom left, wrapping its content) unless it exists. It shows once an
     * activity attaches it.
     */
    public void create() {
        if (floatView != null) {
            return;
        }
        floatView = new EnFloatingView(MainApplication.getAppContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        floatView.setLayoutParams(params);
    }

    public EnFloatingView getFloatView() {
        return floatView;
    }

    public EnFloatingView getFloatingView() {
        return floatView;
    }

    /**
     * Moves the view into the activity's content frame; nothing happens if it is already there.
     */
    public void attach(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (floatView == null || content == null || floatView.getParent() == content) {
            return;
        }
        if (floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        content.addView(floatView);
    }

    public void onActivityStart(Activity activity) {
        attach(activity);
    }

    /**
     * Removes the view from the stopping activity, unless the next activity has taken it already.
     */
    public void onActivityStop(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (floatView != null && content != null && floatView.getParent() == content) {
            content.removeView(floatView);
        }
    }
}
