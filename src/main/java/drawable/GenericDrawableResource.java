package drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resource.Recyclable;

final class GenericDrawableResource extends DrawableResource<Drawable> {

  private GenericDrawableResource(Drawable drawable) {
    super(drawable);
  }

  /**
   * Returns a resource wrapping the given {@link Drawable}, or <code>null</code> if the
   * given {@link Drawable} is <code>null</code>.
   *
   * @param drawable A {@link Drawable}.
   */
  @Nullable
  static Recyclable<Drawable> create(@Nullable Drawable drawable) {
    if (drawable != null) {
      return new GenericDrawableResource(drawable);
    } else {
      return null;
    }
  }

  @NonNull
  @Override
  public Class<Drawable> getResourceClass() {
    // Reports the runtime class of the wrapped drawable, not just Drawable.
    return (Class<Drawable>) drawable.getClass();
  }

  @Override
  public int getSize() {
    // Assumes 4 bytes per pixel: 20x10 gives 800. Intrinsic sizes may be 0 or -1, so the result is
    // floored at 1.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
