/*
 * Declares an empty final class with a public constructor and no members.
 */
package com.zenrivio.anydroid.widget.radar;

public final class RadarUtils {
    public RadarUtils() {
    }
}
