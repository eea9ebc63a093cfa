package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters for the name fields of the rename and new-folder dialogs.
 */
public class FileNameFilters {
    /** Characters a file name may not hold. */
    private static final String ILLEGAL = "\\/:*?\"<>|";
    /** The longest file name most file systems take. */
    private static final int MAX_LENGTH = 255;

    /**
     * Drops typed characters that a file name may not hold.
     */
    public static InputFilter fileNameFilter() {
        return dropping(ILLEGAL);
    }

    /**
     * Drops the typed characters that are in chars.
     */
    public static InputFilter dropping(String chars) {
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

    /**
     * Same rule for folder names.
     */
    public static InputFilter specialCharFilter() {
        return fileNameFilter();
    }

    public static InputFilter lengthFilter() {
        return new InputFilter.LengthFilter(MAX_LENGTH);
    }
}
