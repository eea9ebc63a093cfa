package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone's own QR code (MyQrActivity, FlyShareActivity) reads back as what was encoded. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeGeneratorTest {

    @Test
    public void encodedCodeDecodesToItsContents() throws Exception {
        String contents = "http://127.0.0.1:9066/shareindex?shareid=Ab12-é";
        Bitmap bitmap = new QrCodeGenerator().encodeQrCode(contents, 240);

        int[] pixels = new int[240 * 240];
        bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels)));
        assertEquals(contents, new QRCodeReader().decode(image).getText());

        assertNull(new QrCodeGenerator().encodeQrCode("", 240));
    }
}
