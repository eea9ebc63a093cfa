/*
 * Fingerprints a file cheaply by summing, as unsigned values, up to three blocks of bufferSize
 * bytes read from its start, its midpoint and its end, and returns the sum as a decimal string
 * with the length. Read failures are logged, and the sum covers whatever was read before them.
 */
package app.util2;

import com.zenrivio.protocol.response.common.EigenvalueResponseData;

import java.io.FileInputStream;
import java.io.IOException;

import log.Logger;

public class EigenvalueCalculator {
    private static final String TAG = "";

    // sums the bytes sampled from the start, the middle and the end of the file
    public static EigenvalueResponseData calculateEigenvalue(String filePath, int bufferSize) {
        long fileLength = 0;
        byte[] buffer0 = new byte[bufferSize];
        byte[] buffer1 = new byte[bufferSize];
        byte[] buffer2 = new byte[bufferSize];
        int result = 0;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            // available() on a freshly opened FileInputStream is taken as the file length.
            fileLength = (long) inputStream.available();
            long mid = fileLength / 2;
            // A file shorter than one block fills only its first bytes; the rest of the buffer
            // stays zero and adds nothing.
            if (fileLength >= ((long) bufferSize)) {
                inputStream.read(buffer0, 0, bufferSize);
            } else {
                inputStream.read(buffer0, 0, (int) fileLength);
            }
            // After the first read the position is bufferSize, so skipping mid - bufferSize lands
            // on the midpoint; length 1000 with block 100 reads bytes 500 to 599.
            if (fileLength >= ((long) (bufferSize * 2))) {
                inputStream.skip(mid - ((long) bufferSize));
                inputStream.read(buffer1, 0, bufferSize);
            }
            if (fileLength >= ((long) (bufferSize * 3))) {
                if (fileLength % 2 == 1) {
                    // Moves to length - bufferSize so the last block ends at end of file: for
                    // length 1000 the skip is 300 and reads 900-999; for 1001, mid is 500, the
                    // extra 1 makes 301 and reads 901-1000.
                    inputStream.skip(1 + (mid - ((long) (bufferSize * 2))));
                } else {
                    inputStream.skip(mid - ((long) (bufferSize * 2)));
                }
                inputStream.read(buffer2, 0, bufferSize);
            }
        } catch (Exception e) {
            Logger.d(TAG, "calculate eigenvalue ex:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Each byte is masked to 0-255, so the sum reaches at most 3 * bufferSize * 255.
        for (int i = 0; i < bufferSize; i++) {
            result += buffer0[i] & 255;
        }
        for (int i = 0; i < bufferSize; i++) {
            result += buffer1[i] & 255;
        }
        for (int i = 0; i < bufferSize; i++) {
            result += buffer2[i] & 255;
        }
        EigenvalueResponseData eigenvalueResponseData = new EigenvalueResponseData();
        eigenvalueResponseData.setEigenvalue(String.valueOf(result));
        eigenvalueResponseData.setSize(fileLength);
        return eigenvalueResponseData;
    }
}
