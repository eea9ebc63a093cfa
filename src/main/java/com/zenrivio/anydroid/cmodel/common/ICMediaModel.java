package com.zenrivio.anydroid.cmodel.common;

import com.zenrivio.anydroid.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * A media model the presenters query a page at a time; the page arrives on the main thread.
 */
public interface ICMediaModel<T> {
    void list(PageQueryRequestModel queryRequestModel, IConsumer<T> consumer);
}
