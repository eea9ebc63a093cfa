/*
 * Holds a public, mutable, boxed flag that starts as false.
 */
package app.session;

public class FlagHolder {
    public static Boolean defaultFlag = false;
}
