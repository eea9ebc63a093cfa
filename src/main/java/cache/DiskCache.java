package cache;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Thumbnail files in the app cache directory, one file per key (MD5 of the key as name).
 */
public class DiskCache {
    private static final DiskCache instance = new DiskCache();

    private final File dir;

    private DiskCache() {
        dir = new File(MainApplication.getAppContext().getCacheDir(), "thumbnails");
        dir.mkdirs();
    }

    public static DiskCache getInstance() {
        return instance;
    }

    private File fileOf(String key) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
        return new File(dir, String.format("%032x", new BigInteger(1, digest)));
    }

    /**
     * The cached stream for the key, or null when nothing is cached. The caller closes it.
     */
    public InputStream get(String key) {
        try {
            File file = fileOf(key);
            return file.exists() ? new FileInputStream(file) : null;
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * writer fills the stream and returns true to keep the entry; on false or an error the entry
     * is removed.
     */
    public void put(String key, IFunction<OutputStream, Boolean> writer) {
        File file = null;
        boolean kept = false;
        try {
            file = fileOf(key);
            try (OutputStream out = new FileOutputStream(file)) {
                kept = Boolean.TRUE.equals(writer.apply(out));
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            kept = false;
        }
        if (!kept && file != null) {
            file.delete();
        }
    }
}
