/*
 * Decodes images from a file path, a file descriptor or a stream at reduced size. Each decode
 * makes two passes: a bounds-only pass fills outWidth and outHeight, calculateInSamppleSize turns
 * those into a power-of-two sample size, and a second pass decodes the pixels at that size.
 * Bitmap2Bytes goes the other way and turns a bitmap into PNG bytes.
 */
package com.zenrivio.anydroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class BitmapSamper {

    public static Bitmap decodeSampleeBitmapFromLocalDisk(String filePath , int reqWidth, int reqHeight){
        //首先获取bitmap图片属性
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and returns null; it only
        // writes the image size into the options.
        bitmapFactoryOptions.inJustDecodeBounds= true;
        BitmapFactory.decodeFile(filePath, bitmapFactoryOptions);

        // The sample size has to be set on the same options object before the second pass, because
        // the second pass reads it from there.
        bitmapFactoryOptions.inSampleSize = calculateInSamppleSize(bitmapFactoryOptions,reqWidth,reqHeight);
        bitmapFactoryOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, bitmapFactoryOptions);
    }

    /**
     * 根据需求的宽嗲和高从大图片中计算出inSample的值
     * @param reqWidth  宽
     * @param reqHeight 高
     * @return int 返回inSample值
     */
    public static int calculateInSamppleSize(BitmapFactory.Options options,int reqWidth,int reqHeight){
        //首先获取图片的真实宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSamppleSize = 1;
        // If the bounds pass could not read the image, outWidth and outHeight are -1, this test
        // fails and the result stays 1. The requested sizes are expected to be positive.
        if (height > reqHeight || width > reqWidth) {
            inSamppleSize = 2;
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Keeps doubling while either half dimension divided by the factor still reaches its
            // requested size. For example, 4000x3000 with a 1000x1000 request: start at 2,
            // 2000/2=1000 reaches 1000 so go to 4, then 500 and 375 are both under, so the result
            // is 4 and the image decodes at 1000x750.
            while((halfHeight / inSamppleSize) >= reqHeight || (halfWidth / inSamppleSize) >= reqWidth){
                inSamppleSize = inSamppleSize*2;
            }
        }
        return inSamppleSize;
    }

    public static Bitmap decodeFileDescriptor(ParcelFileDescriptor fileDescriptor , int width, int height){
        FileDescriptor descriptor = fileDescriptor.getFileDescriptor();
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inJustDecodeBounds = true;
        // The same descriptor serves both passes, and this method does not close it.
        BitmapFactory.decodeFileDescriptor(descriptor, null, bitmapFactoryOptions);

        bitmapFactoryOptions.inSampleSize = calculateInSamppleSize(bitmapFactoryOptions, width, height);
        bitmapFactoryOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(descriptor,null, bitmapFactoryOptions);
    }

    public static Bitmap decodeFromInputStream(InputStream inputStream , int reqWidth, int reqHeight){
        BufferedInputStream bInputSteram = null;
        Bitmap bitmap = null;
        try {
            bInputSteram = new BufferedInputStream(inputStream);
            // Marking with an unlimited read limit keeps every byte the bounds pass consumes in
            // the buffer, so reset() can rewind to the start for the real decode.
            bInputSteram.mark(Integer.MAX_VALUE);

            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bInputSteram, null, bitmapFactoryOptions);

            bitmapFactoryOptions.inSampleSize = calculateInSamppleSize(bitmapFactoryOptions,reqWidth,reqHeight);
            bitmapFactoryOptions.inJustDecodeBounds = false;
            // Without this reset the second decode would start wherever the bounds pass stopped
            // and fail to read a valid image.
            bInputSteram.reset();
            bitmap = BitmapFactory.decodeStream(bInputSteram,null,bitmapFactoryOptions);
        } catch (IOException e){
        } finally {
            // Closing the buffered wrapper also closes the caller's stream. An IOException leaves
            // bitmap null, which is then returned.
            if(bInputSteram != null)
                try {
                    bInputSteram.close();
                } catch (IOException e) {

                }
        }
        return bitmap;
    }
    public static byte[] Bitmap2Bytes(Bitmap map)
    {
        if (map == null)
        {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        map.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
