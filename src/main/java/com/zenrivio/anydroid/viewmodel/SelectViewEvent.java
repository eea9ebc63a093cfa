/*
 * A mutable event holding a type, a position, a text argument and a selection-mode flag.
 */
package com.zenrivio.anydroid.viewmodel;

public class SelectViewEvent {
    public SelectViewEventType type;

    public int position;//条目移除的位置

    public String strAgv;//传递信息

    public boolean selectPattern;
}
