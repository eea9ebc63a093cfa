/*
 * Turns a byte count into text using binary units, choosing the largest of GB, MB or KB that
 * reaches at least 1 and otherwise printing plain bytes. The two methods differ only in decimal
 * places, and each uses its own shared static DecimalFormat.
 */
package app.util2;

import java.text.DecimalFormat;

public class FileSizeFormatter {
    private static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    private static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

    public static String formatFileSize(long size) {
        String fileSizeString = "";
        // Integer division tests each threshold. For example, 1536 / 1024 is 1, so 1536 bytes
        // takes the KB branch, and 1536f / 1024 = 1.5 prints as "1.50KB".
        if (size / 1073741824L >= 1) {
            fileSizeString = twoDecimalFormat.format((float)size / 1073741824L) + "GB";
        } else if (size / 1048576L >= 1) {
            fileSizeString = twoDecimalFormat.format((float)size / 1048576L) + "MB";
        } else if (size / 1024L >= 1) {
            fileSizeString = twoDecimalFormat.format((float) size / 1024L) + "KB";
        } else {
            // Counts below 1024, including negative ones, are printed as they are, followed by "B"
            // and three spaces.
            fileSizeString = size + "B   ";
        }
        return fileSizeString;
    }

    /**
     * Uses the same thresholds as formatFileSize with one decimal place, so 1536 bytes gives
     * "1.5KB".
     */
    public static String formatFileSizeOneDecimal(long size) {
        String fileSizeString = "";
        if (size / 1073741824L >= 1) {
            fileSizeString =  oneDecimalFormat.format((float)size / 1073741824L) + "GB";
        } else if (size / 1048576L >= 1) {
            fileSizeString = oneDecimalFormat.format((float)size / 1048576L) + "MB";
        } else if (size / 1024L >= 1) {
            fileSizeString = oneDecimalFormat.format((float) size / 1024L) + "KB";
        } else {
            fileSizeString = size + "B   ";
        }
        return fileSizeString;
    }
}
