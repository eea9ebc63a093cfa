/*
 * Builds index letters and sort keys for names by turning Chinese characters into tone-less
 * upper-case pinyin with pinyin4j and upper-casing ASCII letters, and formats strings and
 * millisecond durations for display.
 */
package app.util2;

import android.text.TextUtils;

import java.util.Formatter;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtil {
    private static boolean containsChar(char target, char[] c_array) {
        for (char c : c_array) {
            if (target == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the pattern unchanged when formatting throws, e.g. format("%d", "x") gives "%d".
     */
    public static String format(String input, Object... args) {
        try {
            return new Formatter().format(input, args).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }

    /**
     * Null or empty input gives "0"; otherwise only the first character is looked at.
     */
    public static String getFirstLetter(String input) {
        if (TextUtils.isEmpty(input)) {
            return "0";
        }
        StringBuilder stringBuilder = new StringBuilder();
        char[] nameChar = input.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        if (nameChar == null || nameChar.length == 0) {
            return "0";
        }
        // Characters up to 128 count as ASCII: 'a' to 'z' (97-122) move down by 32 to upper case,
        // so "bob" gives "B", while digits and symbols pass through, so "9lives" gives "9".
        if (nameChar[0] <= 128) {
            if (nameChar[0] >= 97 && nameChar[0] <= 122) {
                nameChar[0] = (char) (nameChar[0] - 32);
            }
            stringBuilder.append(nameChar[0]);
        } else {
            try {
                // pinyin4j returns every reading of a polyphonic character and null for a
                // non-Chinese one; the first letter of the first reading is used, so a character
                // read as "ZHANG" gives 'Z'.
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(nameChar[0], defaultFormat);
                if (temp != null) {
                    stringBuilder.append(temp[0].charAt(0));
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('A');
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('C');
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('D');
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('E');
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('I');
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('O');
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('U');
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('N');
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('B');
                } else if (containsChar(nameChar[0], new char[]{})) {
                    stringBuilder.append('Y');
                } else {
                    // A non-Chinese character above 128 is returned unchanged.
                    stringBuilder.append(nameChar[0]);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // If the format is rejected nothing is appended and the result is "".
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Key for ordering names: each character upper-cased, a Chinese one replaced by its pinyin
     * (upper case, no tone), as getFirstLetter does for the first character.
     */
    public static String toSortKey(String input) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder key = new StringBuilder();
        // Unlike getFirstLetter, null input throws NullPointerException here and empty input gives
        // "".
        for (char c : input.toCharArray()) {
            String[] pinyin = null;
            if (c > 128) {
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            // A Chinese character adds its whole first reading and any other character its upper
            // case, so "a" followed by a character read as "LI" gives "ALI", and 'é' becomes 'É'.
            key.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(Character.toUpperCase(c)));
        }
        return key.toString();
    }

    /**
     * Takes milliseconds and drops the part below a second; hours show only when nonzero and are
     * not wrapped: 3,725,000 gives "01:02:05", 65,000 gives "01:05" and 360,000,000 gives
     * "100:00:00".
     */
    public static String formatDuration(int duration) {
        int seconds = (duration / 1000) % 60;
        int minutes = ((duration / 1000) / 60) % 60;
        int hours = (duration / 1000) / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)});
        }
        return String.format(Locale.getDefault(), "%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)});
    }
}
