/*
 * Lists three sort keys, size, date and name, as enum constants.
 */
package com.zenrivio.anydroid.util;

public enum SortKind {
    size,date,name
}
