/*
 * Callback-based search: search takes a T and delivers R, searchDetail takes an M and delivers N,
 * each through an IConsumer.
 */
package com.zenrivio.anydroid.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;

public interface ISearch<T,R,M,N> {

    void search(T type, IConsumer<R> result);

    void searchDetail(M type, IConsumer<N> result);
}
