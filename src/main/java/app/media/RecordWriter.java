/*
 * Write contract: insert or update one record, reporting success as a boolean.
 */
package app.media;

public interface RecordWriter<T> {
    boolean insert(T obj);
    boolean update(T obj);
}
