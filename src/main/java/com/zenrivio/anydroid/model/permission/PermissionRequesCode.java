/*
 * Declares three distinct public int request codes, 1000 to 1002, as constants for other code to
 * compare against.
 */
package com.zenrivio.anydroid.model.permission;

public class PermissionRequesCode {
    public static final int setSMSDefaultCode = 1000;
    public static final int resetSMSDefaultCode = 1001;
    public static final int requestSecondarySdcard = 1002;
}
