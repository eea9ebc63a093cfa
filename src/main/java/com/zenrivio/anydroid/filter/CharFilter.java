package com.zenrivio.anydroid.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for the cloud name dialogs (new folder, rename).
 */
public class CharFilter {

    /**
     * Drops line breaks: a drive item name is one line.
     */
    public static InputFilter newlineCharFilter() {
        return dropping("\r\n");
    }

    /**
     * Drops dots: the rename dialog keeps the extension out of the field and adds it back, and a
     * folder name takes none.
     */
    public static InputFilter newPointCharFilter() {
        return dropping(".");
    }

    private static InputFilter dropping(String chars) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean changed = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (chars.indexOf(c) >= 0) {
                        changed = true;
                    } else {
                        kept.append(c);
                    }
                }
                return changed ? kept.toString() : null;
            }
        };
    }
}
