/*
 * Adapts Android's ImageDecoder, which needs API 28, to the ResourceDecoder contract for animated
 * WebP only. Each factory wraps a new decoder in a ByteBuffer or InputStream adapter. The
 * adapter's handles method detects the header type through ImageHeaderParserUtils and accepts only
 * ANIMATED_WEBP. Its decode method builds an ImageDecoder.Source and passes it to decodeSource.
 * decodeSource rejects any result that is not an AnimatedImageDrawable and wraps the result in a
 * Recyclable, which reports an estimated size and stops the animation on recycle.
 */
package drawable;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.cache.option.Options;
import app.cache.option.ResourceDecoder;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import pool.ArrayPool;

import decode.ImageDecodeOptions;

import resource.Recyclable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

@RequiresApi(28)
public final class AnimatedWebpDecoder {
  /**
   * These header parsers are tried in turn to detect the image type for both input kinds.
   */
  private final List<ImageHeaderParser> parsers;
  /**
   * This pool is only used by stream header detection; buffer detection does not use it.
   */
  private final ArrayPool arrayPool;

  private AnimatedWebpDecoder(List<ImageHeaderParser> parsers, ArrayPool byteArrayPool) {
    this.parsers = parsers;
    this.arrayPool = byteArrayPool;
  }

  public static ResourceDecoder<ByteBuffer, Drawable> buildByteBufferDecoder(
          List<ImageHeaderParser> parsers, ArrayPool byteArrayPool) {

    AnimatedWebpDecoder    runtimeDecoder   = new AnimatedWebpDecoder(parsers, byteArrayPool);
    ResourceDecoder<ByteBuffer, Drawable> wrapper          = new ByteBufferDecoder(runtimeDecoder);
    return wrapper;
  }

  private boolean isAnimatedWebp(ImageHeaderParser.ImageType imageType) {
    return imageType == ImageHeaderParser.ImageType.ANIMATED_WEBP;
  }

  public static ResourceDecoder<InputStream, Drawable> buildStreamDecoder(
          List<ImageHeaderParser> parsers, ArrayPool byteArrayPool) {

    AnimatedWebpDecoder    runtimeDecoder   = new AnimatedWebpDecoder(parsers, byteArrayPool);
    ResourceDecoder<InputStream, Drawable> wrapper          = new StreamDecoder(runtimeDecoder);
    return wrapper;
  }

  /**
   * The requested width, height and options reach ImageDecoder only through the ImageDecodeOptions
   * object built below.
   */
  Recyclable<Drawable> decodeSource(
          @NonNull ImageDecoder.Source source, int width, int height, @NonNull Options options)
            throws IOException {
    final Drawable result;

    {
      ImageDecodeOptions widthSizeOption = new ImageDecodeOptions(width, height, options);

      Drawable drawable = ImageDecoder.decodeDrawable(
              source,
              widthSizeOption);

      result = drawable;
    }
    // A result that is not animated, or a null result, fails with an IOException instead of
    // returning a resource of the wrong type.
    if (!(result instanceof AnimatedImageDrawable)) {
      throw new IOException(
              "Received unexpected drawable type for animated webp, failing: " + result);
    }

    return new AnimatedWebpResource((AnimatedImageDrawable) result);
  }

  boolean isAnimatedStream(InputStream is) throws IOException {
    ImageHeaderParser.ImageType thisType
            = ImageHeaderParserUtils.getType(parsers, is, arrayPool);
    return isAnimatedWebp(thisType);
  }

  boolean isAnimatedBuffer(ByteBuffer bb) throws IOException {
    ImageHeaderParser.ImageType thisType = ImageHeaderParserUtils.getType(parsers, bb);
    return isAnimatedWebp(thisType);
  }

  private static final class ByteBufferDecoder implements ResourceDecoder<ByteBuffer, Drawable> {
    private final AnimatedWebpDecoder decoder;

    ByteBufferDecoder(AnimatedWebpDecoder decoder) {
      this.decoder = decoder;
    }

    @Override
    public Recyclable<Drawable> decode(
            @NonNull ByteBuffer source, int width, int height, @NonNull Options options)
            throws IOException {
      ImageDecoder.Source imageSource = ImageDecoder.createSource(source);
      return decoder.decodeSource(imageSource, width, height, options);
    }

    @Override
    public  boolean  handles(
            @NonNull ByteBuffer source, @NonNull Options options) throws IOException {
      return decoder.isAnimatedBuffer(source);
    }
  }

  private static final class StreamDecoder implements ResourceDecoder<InputStream, Drawable> {
    private final AnimatedWebpDecoder decoder;

    StreamDecoder(AnimatedWebpDecoder decoder) {
      this.decoder = decoder;
    }

    @Override
    public Recyclable<Drawable> decode(
            @NonNull InputStream source, int width, int height, @NonNull Options options)
            throws IOException {
      // ByteBufferUtil reads the whole stream into a ByteBuffer first, so the complete encoded
      // image is held in memory while it is decoded.
      ImageDecoder.Source imageSource =
              ImageDecoder.createSource(ByteBufferUtil.fromStream(source));
      return decoder.decodeSource(imageSource, width, height, options);
    }

    @Override
    public boolean  handles(@NonNull InputStream source, @NonNull Options options)
            throws IOException {
      return decoder.isAnimatedStream(source);
    }
  }

  private static final class AnimatedWebpResource implements Recyclable<Drawable> {
    private final AnimatedImageDrawable drawable;

    AnimatedWebpResource(AnimatedImageDrawable drawable) {
      this.drawable = drawable;
    }

    @NonNull
    @Override
    public AnimatedImageDrawable get() {
      return drawable;
    }

    @NonNull
    @Override
    public Class<Drawable> getResourceClass() {
      return Drawable.class;
    }

    @Override
    public int getSize() {
      // The size is estimated as 4 bytes per ARGB_8888 pixel, doubled; for example, a 100x50 image
      // gives 100*50*4*2 = 40000.
      return drawable.getIntrinsicWidth()
              * drawable.getIntrinsicHeight()
              * Util.getBytesPerPixel(Bitmap.Config.ARGB_8888)
              * 2;
    }

    @Override
    public void recycle() {
      // Stops playback and drops registered animation callbacks, so the drawable stops notifying
      // listeners once it is released.
      drawable.stop();
      drawable.clearAnimationCallbacks();
    }
  }
}
