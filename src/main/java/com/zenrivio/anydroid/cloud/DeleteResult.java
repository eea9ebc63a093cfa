package com.zenrivio.anydroid.cloud;

/** The end of a delete batch (passed as null; the per-item results come one by one). */
public class DeleteResult {
}
