/*
 * Sort direction of a menu entry; chooses which of its two icons shows.
 */
package com.zenrivio.anydroid.widget.bubblepop;

public enum Sort {
    up,
    down
}
