/*
 * Creates an object from a fully qualified class name through its no-argument constructor,
 * returning null instead of throwing when lookup or construction fails.
 */
package app.util2;

public class ReflectUtil {
    public static Object newInstanceByName(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("reflect failed:");
            sb.append(e.getMessage());
            return null;
        }
    }
}
