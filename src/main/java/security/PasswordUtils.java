package security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Passwords leave the device only as their SHA-256 digest, written as 64 lowercase hex digits.
 */
public class PasswordUtils {
    private static final Pattern DIGEST = Pattern.compile("[0-9a-f]{64}");

    /**
     * The hex SHA-256 of the UTF-8 password; null stays null.
     */
    public static String encrypt(String password) {
        if (password == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True for a value that already has the form encrypt produces.
     */
    public static boolean isEncrypted(String password) {
        return password != null && DIGEST.matcher(password).matches();
    }
}
