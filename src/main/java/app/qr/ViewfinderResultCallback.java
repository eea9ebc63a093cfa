/*
 * Passes each possible result point that ZXing reports during a scan on to the viewfinder view, so
 * the view receives candidate points as they are found.
 */
package app.qr;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.zenrivio.anydroid.qr.view.ViewfinderView;

public final class ViewfinderResultCallback implements ResultPointCallback {
    private final ViewfinderView viewfinder;

    public ViewfinderResultCallback(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }
}
