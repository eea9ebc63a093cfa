package com.zenrivio.anydroid.db;

/**
 * Write operations on records of type T, each reporting success as a boolean.
 */
public interface IExOperaDb<T> {
    boolean insert(T bean);

    boolean update(T bean);
}
