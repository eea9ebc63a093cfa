package com.zenrivio.anydroid.filter;

import android.text.InputFilter;

import filter.FileNameFilters;

/**
 * Input filters for the cloud name dialogs (new folder, rename).
 */
public class CharFilter {

    /**
     * Drops line breaks: a drive item name is one line.
     */
    public static InputFilter newlineCharFilter() {
        return FileNameFilters.dropping("\r\n");
    }

    /**
     * Drops dots: the rename dialog keeps the extension out of the field and adds it back, and a
     * folder name takes none.
     */
    public static InputFilter newPointCharFilter() {
        return FileNameFilters.dropping(".");
    }
}
