/*
 * Row styles: primary rows get no side margins, secondary rows 10dp margins.
 */
package com.zenrivio.anydroid.widget.bubblepop;

public enum Category {
    primary,
    secondary
}
