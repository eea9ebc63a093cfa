/*
 * Formats a byte count using the largest 1024-based unit it reaches, with two decimals (format) or
 * one (formatOne).
 */
package com.zenrivio.anydroid.util;

import java.text.DecimalFormat;

public class FileSizeFormatUtil {

    private static final int KB = 1024;
    private static final int MB = KB * KB;
    /**
     * GB is 1073741824, which still fits in an int; the divisions below take place in long
     * arithmetic because size is a long.
     */
    private static final int GB = MB * KB;
    private static DecimalFormat df =new DecimalFormat("0.00");
    private static DecimalFormat dfone = new DecimalFormat("0.0");
    public static String format(long size) {
        // Integer division picks the unit and float division gives the shown value, so 1536
        // becomes "1.50KB". Values under 1024 come back as whole bytes followed by "B" and three
        // spaces, for example "512B   ".
        if (size / GB >= 1)
           return  df.format(size/(float)GB) + "GB";
        else if (size / MB >= 1)
            return df.format(size/(float)MB) + "MB";
        else if (size / KB >= 1)
            return df.format(size/(float)KB) + "KB";
        else
            return size + "B   ";
    }

    /**
     * Uses the same unit choice as format but rounds to one decimal, so 1536 becomes "1.5KB".
     */
    public static String formatOne(long size) {
        if (size / GB >= 1)
            return  dfone.format(size/(float)GB) + "GB";
        else if (size / MB >= 1)
            return dfone.format(size/(float)MB) + "MB";
        else if (size / KB >= 1)
            return dfone.format(size/(float)KB) + "KB";
        else
            return size + "B   ";
    }

}
