/*
 * Common contract for the media providers: paged, filtered and full queries, single lookup,
 * deletion and a count array.
 */
package app.media;

import java.util.List;

public interface DataSource2<T> {
    List<T> queryPage(String appType, String limit, String offset, long timeout);
    boolean deleteById(String id);
    List<T> queryAll();
    T findOne(String appType, String id);
    List<T> queryFiltered(String offset, String limit, String selection);
    long[] getCount();
    boolean deleteAll();
}
