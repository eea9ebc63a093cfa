/*
 * Fixed set of five constants, ordered guide, tab, backup, upload, setting.
 */
package com.zenrivio.anydroid.googlefirebase.cloud;

public enum AddDrive {
    guide(),
    tab(),
    backup(),
    upload(),
    setting()
}
