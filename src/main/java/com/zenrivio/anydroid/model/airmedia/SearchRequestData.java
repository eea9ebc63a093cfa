package com.zenrivio.anydroid.model.airmedia;

/**
 * The body AirMediaModel posts to the media-search API.
 */
public class SearchRequestData {
}
