package com.zenrivio.anydroid.eventbus;

/**
 * Marker event with no fields; only its type matters to subscribers.
 */
public class PreviewMoreMessage {
}
