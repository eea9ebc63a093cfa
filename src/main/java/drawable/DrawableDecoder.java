/*
 * Wraps a Drawable that is already decoded as a resource, without resizing it. Width, height and
 * options are ignored, and handles accepts every source.
 */
package drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cache.option.Options;
import app.cache.option.ResourceDecoder;

import resource.Recyclable;

public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {

  @Override
  public @Nullable Recyclable<Drawable> decode(
      @NonNull Drawable source, int width, int height, @NonNull Options options) {
    // GenericDrawableResource.create returns null only for a null drawable.
    return GenericDrawableResource.create(source);
  }

  @Override
  public  boolean handles(@NonNull Drawable source, @NonNull Options options) {
    return true;
  }
}
