package misavik.util;

/**
 * Compares drive folder ids where the root goes by several names: null or "" (the app's own
 * root), "/" (the root the app hands the drives), and the root ids the drives answer with
 * (Google Drive and OneDrive "root", Box "0", pCloud "d0").
 */
public class CloudCheckUtil {

    public static boolean compareParentId(String a, String b) {
        if (isRoot(a) || isRoot(b)) {
            return isRoot(a) && isRoot(b);
        }
        return a.equals(b);
    }

    private static boolean isRoot(String id) {
        return TextUtil.isEmpty(id) || "/".equals(id) || "root".equals(id) || "0".equals(id) || "d0".equals(id);
    }
}
