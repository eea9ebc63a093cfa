package com.zenrivio.lambdainterfacelib;

/** Takes a value and returns nothing. */
public interface IConsumer<T> {
    void accept(T t);
}
