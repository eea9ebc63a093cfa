/*
 * Single-method interface mapping one P1 value to an R.
 */
package transform;

public interface Transformer<P1, R> {
    R transform(P1 p1);
}
