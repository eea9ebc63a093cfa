/*
 * Builds a quick fingerprint of a file from up to three blocks of eigenvalueLen bytes: the start,
 * the block beginning at the midpoint and the last block. The fingerprint is the sum of all
 * unsigned byte values, returned as a decimal string together with the size reported by
 * available(). Blocks the file is too short for stay all zero and add nothing to the sum.
 */
package com.zenrivio.anydroid.util;

import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.protocol.response.common.EigenvalueResponseData;

import java.io.FileInputStream;
import java.io.IOException;

public class CalculateEigenvalue {
    private static final String TAG = CalculateEigenvalue.class.getName();
    public static EigenvalueResponseData calculate(String filePath, int eigenvalueLen){
        byte[] arry1 = new byte[eigenvalueLen];
        byte[] array2 = new byte[eigenvalueLen];
        byte[] array3 = new byte[eigenvalueLen];
        long available = 0;
        FileInputStream fileInputStream = null;
        int top = 0;
        int intavailable;
        int middle ;
        int bottom;
        int count = 0;
        try {
            fileInputStream = new FileInputStream(filePath);
            // available() is used as the file size and also sets the midpoint.
            available = fileInputStream.available();
            intavailable =(int) available;
            middle = intavailable/2;

            if(available >= eigenvalueLen){
                fileInputStream.read(arry1,0,eigenvalueLen);
            }else{
                fileInputStream.read(arry1,0,intavailable);
            }
            if(available >= eigenvalueLen *2){
                // After the first read the position is eigenvalueLen, so this skip puts the
                // position at the midpoint.
                fileInputStream.skip(middle-eigenvalueLen);
                fileInputStream.read(array2,0,eigenvalueLen);
            }
            if(available >= eigenvalueLen*3){
                // The second read leaves the position at middle+eigenvalueLen, and this skip moves
                // it to size-eigenvalueLen, with the +1 making up for the rounding when the size
                // is odd. For example, size 1001 and length 100: middle is 500, the reads cover
                // bytes 0–99 and 500–599, the skip of 301 reaches 901, and the third read covers
                // bytes 901–1000.
                if(available % 2 == 1){
                    fileInputStream.skip(middle-eigenvalueLen *2+1);
                }else{
                    fileInputStream.skip(middle-eigenvalueLen *2);
                }
                fileInputStream.read(array3,0,eigenvalueLen);
            }



        }catch (Exception ex){
            // On failure the sum still covers whatever bytes were already read, and the size stays
            // 0 if the file could not be opened.
            LogMessagerUtil.logDebug(TAG, "calculate eigenvalue ex:"+ex.getMessage());
        }finally {
            try {
                if(fileInputStream != null)
                fileInputStream.close();
            }catch (IOException ex){

            }
        }

        count = egithValue(count,top,arry1);
        count = egithValue(count,top,array2);
        count = egithValue(count,top,array3);
        EigenvalueResponseData data = new EigenvalueResponseData();
        data.setEigenvalue(String.valueOf(count));
        data.setSize(available);
        return  data;
    }

    // adds the unsigned value of every byte in arr1 to count
    private static int egithValue(int count, int top, byte[] arr1){
        top = top & 0;
        for(byte b : arr1){
            top = b & 0xff;
            count = count + top;
        }
        return count;
    }
}
