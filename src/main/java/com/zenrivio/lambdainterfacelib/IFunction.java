package com.zenrivio.lambdainterfacelib;

/** Maps a value to another. */
public interface IFunction<T, R> {
    R apply(T t);
}
