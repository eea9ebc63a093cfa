/*
 * Null-object ResultListener: handle always returns false, and the shared factory returns the
 * single INSTANCE whatever data source or last-resource flag it gets.
 */
package util.nullresult;

import com.bumptech.glide.load.DataSource;

public class NullResult<R> implements ResultListener<R> {

    static final NullResult<?> INSTANCE = new NullResult<>();

    private static final ResultFactory<?> EMPTY_FACTORY = new NullResultFactory<>();

    /**
     * The unchecked casts hold because neither class keeps any value of type R.
     */
    @SuppressWarnings("unchecked")
    public static <R> ResultFactory<R> emptyFactory() {
        return (ResultFactory<R>) EMPTY_FACTORY;
    }

    @Override
    public boolean handle(Object model, Callback cb) {
        return false;
    }

    public static class NullResultFactory<R> implements ResultFactory<R> {

        @Override
        public ResultListener<R> build(DataSource dataSource, boolean isLastResource) {
            return (ResultListener<R>) INSTANCE;
        }
    }
}
