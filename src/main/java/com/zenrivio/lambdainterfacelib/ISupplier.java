package com.zenrivio.lambdainterfacelib;

/** Supplies a value. */
public interface ISupplier<T> {
    T get();
}
