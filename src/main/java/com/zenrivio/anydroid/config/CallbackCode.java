/*
 * Holds request-code constants, defining 1 for the camera permission request.
 */
package com.zenrivio.anydroid.config;

public class CallbackCode {
    //权限
    public static final int CAMERACODE = 1;
}
