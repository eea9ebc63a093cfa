/*
 * Serializable contract giving an audio item's title and path through getVideoTitle and
 * getVideoPath.
 */
package com.zenrivio.anydroid.bean;

import java.io.Serializable;

public interface IAudioInfo extends Serializable {
    String getVideoTitle();
    String getVideoPath();
}
