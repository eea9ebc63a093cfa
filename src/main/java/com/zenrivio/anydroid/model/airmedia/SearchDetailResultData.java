package com.zenrivio.anydroid.model.airmedia;

/**
 * The media-search API's answer to a detail (download) request, read by Gson.
 */
public class SearchDetailResultData {
}
