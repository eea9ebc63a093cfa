// Stand-in for the android-vcard library's a_vcard.android.text.TextUtils: isEmpty, delegating to android.text.TextUtils.
package a_vcard.android.text;

public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return android.text.TextUtils.isEmpty(str);
    }
}
