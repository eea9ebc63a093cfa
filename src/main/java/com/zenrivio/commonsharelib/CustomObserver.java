package com.zenrivio.commonsharelib;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Hands each published value to the consumer given at construction.
 */
public class CustomObserver<T> {
    private final IConsumer<T> consumer;

    public CustomObserver(IConsumer<T> consumer) {
        this.consumer = consumer;
    }

    public void pulish(T value) {
        consumer.accept(value);
    }
}
