/*
 * A single public mutable static Boolean flag, false at class load.
 */
package com.zenrivio.anydroid.config;

public class DialogConfig {
    public static Boolean isShow = false;
}
