/*
 * Renders a string as a square QR code bitmap with ZXing: the text is encoded as UTF-8 into a bit
 * matrix of the requested size, which is then copied pixel by pixel into black and white.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码处理类
 */
public class QrCodeGenerator {
    /**
     * 创建二维码
     * @param contents 二维码内容
     * @param widthAndHeight 二维码图片宽度和高度
     * @return bitmap
     *
     */
    public Bitmap encodeQrCode(String contents, int widthAndHeight) throws WriterException{
        Bitmap bitmap = null;
        // Null or empty contents return null without calling the encoder.
        if (contents != null && !"".equals(contents) && contents.length() >=1 ) {
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // The same value is used for width and height, so the matrix is widthAndHeight squared
            // cells to read.
            BitMatrix matrix = writer.encode(contents, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hst);
            int[] pixels = new int[widthAndHeight * widthAndHeight];
            for(int y=0;y<widthAndHeight;y++){
                for (int x=0;x<widthAndHeight;x++){
                    if (matrix.get(x, y)){
                        // Row-major index: with a size of 200, the cell at x 3, y 2 lands at 2 *
                        // 200 + 3 = 403.
                        pixels[y * widthAndHeight +x] = Color.BLACK;
                    }else{
                        pixels[y * widthAndHeight +x] = Color.WHITE;
                    }
                }
            }
            // The stride equals the width, because rows are packed with no padding; RGB_565 keeps
            // no alpha, which is enough for black and white.
            bitmap = Bitmap.createBitmap(pixels, 0, widthAndHeight,widthAndHeight, widthAndHeight, Bitmap.Config.RGB_565);
        }
        return bitmap;

    }
}
