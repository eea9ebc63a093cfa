/*
 * Gesture states that GeometryImageView switches between: one-finger drag, two-finger pinch, or
 * none.
 */
package com.zenrivio.anydroid.view.customcontrol;

enum MODE {
    DRAG,
    ZOOM,
    NONE,//放手
}
