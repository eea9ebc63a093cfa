/*
 * A single shared no-value instance whose toString prints kotlin.Unit.
 */
package app.util3;

public final class Unit {
    public static final Unit instance = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
