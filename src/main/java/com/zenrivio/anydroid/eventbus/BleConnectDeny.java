/*
 * Field-less marker event, delivered only to subscribers currently registered.
 */
package com.zenrivio.anydroid.eventbus;

public class BleConnectDeny {
}
