/*
 * Two constants, send and upload, naming a selection kind.
 */
package com.zenrivio.anydroid.view.transfer;

public enum SelectType {

    send,
    upload;

}
