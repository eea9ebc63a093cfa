/*
 * Encodes bytes as Base64 text bytes with '=' padding and no line breaks: every 3 input bytes are
 * first packed into four 6-bit values in the output array, those values are then mapped in place
 * to letters, digits, '+' and '/', and the tail is padded. String input becomes bytes in a given
 * charset, UTF-8 by default.
 */
package app.util2;

import java.io.UnsupportedEncodingException;

public class Base64Encoder {
    public static final byte[] encode(byte[] byteData) {
        int iError = 0;
        if (byteData != null) {
            int liOut = 0;
            // Output length is the input rounded up to whole 3-byte groups times 4, e.g. 4 bytes
            // give ((4 + 2) / 3) * 4 = 8.
            byte[] byteOut = new byte[(((byteData.length + 2) / 3) * 4)];
            int i = 0;
            // Only complete groups enter this loop, since i < length - 2 keeps i + 2 in range;
            // empty input skips everything and returns an empty array.
            while (i < byteData.length - 2) {
                // A byte is sign-extended to int before >>>, so the mask drops the extra high
                // bits: 0x80 gives 0x3FFFFFE0 & 63 = 32, as its unsigned value would.
                byteOut[liOut++] = (byte) ((byteData[i] >>> 2) & 63);
                byteOut[liOut++] = (byte) (((byteData[i] << 4) & 63) | ((byteData[i + 1] >>> 4) & 15));
                byteOut[liOut++] = (byte) (((byteData[i + 1] << 2) & 63) | ((byteData[i + 2] >>> 6) & 3));
                byteOut[liOut++] = (byte) (byteData[i + 2] & 63);
                i += 3;
            }
            // One leftover byte yields two 6-bit values and two '=' pads; two leftover bytes yield
            // three values and one pad.
            if (i < byteData.length) {
                byteOut[liOut++] = (byte) ((byteData[i] >>> 2) & 63);
                if (i < byteData.length - 1) {
                    byteOut[liOut++] = (byte) (((byteData[i + 1] >>> 4) & 15) | ((byteData[i] << 4) & 63));
                    byteOut[liOut++] = (byte) ((byteData[i + 1] << 2) & 63);
                } else {
                    byteOut[liOut++] = (byte) ((byteData[i] << 4) & 63);
                }
            }
            // map the 6-bit values to the Base64 alphabet
            while (iError < liOut) {
                // iError is reused as the read index: 0-25 become 'A'-'Z', 26-51 'a'-'z', 52-61
                // '0'-'9', 62 '+' and 63 '/'.
                if (byteOut[iError] < 26) {
                    byteOut[iError] = (byte) (byteOut[iError] + 65);
                } else if (byteOut[iError] < 52) {
                    byteOut[iError] = (byte) (97 + (byteOut[iError] - 26));
                } else if (byteOut[iError] < 62) {
                    byteOut[iError] = (byte) (48 + (byteOut[iError] - 52));
                } else if (byteOut[iError] < 63) {
                    byteOut[iError] = (byte) 43;
                } else {
                    byteOut[iError] = (byte) 47;
                }
                iError++;
            }
            // pad with '='
            while (liOut < byteOut.length) {
                byteOut[liOut] = (byte) 61;
                liOut++;
            }
            return byteOut;
        }
        throw new IllegalArgumentException("byteData cannot be null");
    }

    public static byte[] encodeString(String pString) throws UnsupportedEncodingException {
        return encodeStringWithCharset(pString, "UTF-8");
    }

    /**
     * A null string raises IllegalArgumentException; an unknown charset name raises
     * UnsupportedEncodingException from getBytes.
     */
    public static byte[] encodeStringWithCharset(String pString, String charsetName) throws UnsupportedEncodingException {
        if (pString != null) {
            return encode(pString.getBytes(charsetName));
        }
        throw new IllegalArgumentException("string cannot be null");
    }
}
