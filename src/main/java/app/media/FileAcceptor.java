/*
 * Single predicate deciding whether a given path is accepted.
 */
package app.media;

public interface FileAcceptor {
    boolean accepts(String path);
}
