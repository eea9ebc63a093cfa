package com.zenrivio.anydroid.model.airmedia;

/**
 * The media-search API's answer to a keyword search, read by Gson.
 */
public class KeywordSearchResultData {
}
