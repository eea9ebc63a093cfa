package com.zenrivio.anydroid.db;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Bulk deletion. Each implementation sets the format of params and what it passes to
 * resultCallback.
 */
public interface IBatchOperaDb<T> {

    boolean batchDelete(String params, IConsumer<T> resultCallback);
}
