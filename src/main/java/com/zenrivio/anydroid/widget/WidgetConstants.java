/*
 * Final class with no declared members.
 */
package com.zenrivio.anydroid.widget;

public final class WidgetConstants {

}
