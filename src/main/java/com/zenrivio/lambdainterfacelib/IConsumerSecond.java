package com.zenrivio.lambdainterfacelib;

/** Takes two values and returns nothing. */
public interface IConsumerSecond<T, U> {
    void accept(T t, U u);
}
