/*
 * Shared placeholder results for providers: emptyPage always yields null and emptyCount yields {0,
 * 0}.
 */
package app.media;

import java.util.List;

public final class ProviderUtils<T> {

    public static List emptyPage(DataSource2 dataSource, String orderBy, String limit, String offset, long ms) {
        return null;
    }

    public static long[] emptyCount(DataSource2 dataSource) {
        return new long[]{0L, 0L};
    }

}
