/*
 * Base resource that holds one non-null Drawable, hands out copies built from its constant state,
 * and prepares the bitmap behind bitmap or GIF drawables for drawing.
 */
package drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import resource.Initializable;
import resource.Recyclable;

public abstract class DrawableResource<T extends Drawable>
  implements Recyclable<T>, Initializable {
  protected final T drawable;

  public DrawableResource(T drawable) {
    this.drawable = (T)Preconditions.checkNotNull(drawable);
  }

  @NonNull
  @Override
  public final T get() {
    // When a constant state exists, each call returns a new drawable sharing it, so callers can
    // change bounds independently; otherwise all callers share the same instance.
    Drawable.ConstantState constantState = drawable.getConstantState();

    if (constantState == null) {
      return drawable;
    } else {
      return (T) constantState.newDrawable();
    }
  }


  @Override
  public  void  initialize() {
    final Bitmap bitmap;

    T drawable = this.drawable;
    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable b = (BitmapDrawable) drawable;

      bitmap = b.getBitmap();
    } else if (drawable instanceof GifDrawable) {
      GifDrawable b = (GifDrawable) drawable;

      bitmap = b.getFirstFrame();
    } else {
      // Drawables of other types have no bitmap to prepare.
      return;
    }
    bitmap.prepareToDraw();
  }
}
