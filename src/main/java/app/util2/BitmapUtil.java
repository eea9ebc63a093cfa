/*
 * Loads images at reduced resolution from a path, a file descriptor or a stream in two passes: a
 * bounds-only decode fills outWidth and outHeight, calculateInSampleSize turns them and the
 * requested size into a power-of-two sample size, and a second decode with that size builds the
 * bitmap. It also compresses a bitmap to PNG bytes.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Doubles the sample size until the halved image divided by it is below the request in both
     * dimensions: 4000x3000 asked for 1000x1000 tries 2 (1000 >= 1000), then 4 (500 and 375) and
     * returns 4, decoding at 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        int inSampleSize = 2;
        int halfHeight = height / 2;
        int halfWidth = width / 2;
        while (halfHeight / inSampleSize >= reqHeight || halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledDescriptor(ParcelFileDescriptor fd, int reqWidth, int reqHeight) {
        FileDescriptor fileDescriptor = fd.getFileDescriptor();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the header, allocates no pixels and returns null, leaving the
        // size in options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared before the second pass, or that pass would again return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static Bitmap decodeSampledStream(InputStream is, int reqWidth, int reqHeight) {
        BufferedInputStream bIs = null;
        Bitmap bitmap = null;
        try {
            bIs = new BufferedInputStream(is);
            // mark so the stream can be rewound after reading the bounds
            bIs.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bIs, null, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // Rewinds to the mark so the second pass starts at the first byte; the
            // Integer.MAX_VALUE limit lets the buffer keep everything the first pass read.
            bIs.reset();
            bitmap = BitmapFactory.decodeStream(bIs, null, options);
        } catch (IOException e) {
            // return whatever was decoded so far
        } finally {
            if (bIs != null) {
                try {
                    // Closing the buffered wrapper also closes the caller's stream, so it can't be
                    // read after this call.
                    bIs.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
