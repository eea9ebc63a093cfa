package com.zenrivio.anydroid.db;

import java.util.List;

public interface IOperaDb<T> {

    /**
     * The implementations shown read the first two arguments as row offset and page size.
     */
    List<T> pageQurery(String params1, String params2, String key);

    /**
     * Returns null by default, so only stores that need a time zone offset override it.
     */
    default List<T> pageQurery(String pageNum, String pageSize, String path, long timeZoneOffset) {
        return null;
    }

    List<T> queryAll();

    T qurery(String colKey, String key);

    boolean delete(String key);

    boolean erase();

    /**
     * 返回 {数量, 总大小}
     */
    default long[] getCount(){
        return new long[]{0,0};
    }
}
