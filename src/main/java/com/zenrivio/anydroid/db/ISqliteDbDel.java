package com.zenrivio.anydroid.db;

/**
 * FileOperaDb implements this, but its version always returns false without deleting anything.
 */
public interface ISqliteDbDel {

    /**
     * 删除多条件记录
     *
     * @param whereClause 删除条件
     */
    boolean deleteMultipleConditions(String whereClause);
}
