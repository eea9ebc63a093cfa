package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.zenrivio.anydroid.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 日志收集器
 */
public class LogCollector {

    private static List<String> logFiles;

    public static synchronized List<String> listLogFiles(Context context) {
        // logFiles is created in startLogCollection, which must run before this.
        logFiles.clear();
        File dir;
        // Without storage permission, logs go to the app's external files "log" folder; with it,
        // to "<app_name>/log" on external storage. Both methods must choose the same way.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            dir = context.getExternalFilesDir("log");
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/log");
        }
        if (dir != null && dir.isDirectory() && dir.listFiles() != null) {
            for (String s:dir.list()){
                logFiles.add(dir.getAbsolutePath() + "/" + s);
            }
        }
        Collections.sort(logFiles);
        return new ArrayList<>(logFiles);
    }

    public static void startLogCollection(Context context) {
        logFiles = new ArrayList<>();
        File dir;
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            dir = context.getExternalFilesDir("log");
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/log");
        }
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (dir.isDirectory() && dir.listFiles() != null) {
            for (String s:dir.list()){
                // Files ending in ".message.log" are deleted at start. All others are listed and
                // count toward the file limit.
                if(!s.endsWith(".message.log")){
                    logFiles.add(dir.getAbsolutePath()+ "/" +s);
                }else {
                    FileUtils.deleteFile(dir.getAbsolutePath() + "/" + s);
                }
            }
        }
        Collections.sort(logFiles);
        File logDir = dir;
        new Thread(() -> collectLogs(logDir, context)).start();
    }

    private static void collectLogs(File dir, Context context) {
        String file = null;
        // Each time the reader runs out or the current file passes the limit, the command runs
        // again and the size check is repeated.
        while (true) {
            // The limit is 1 × 1024 × 1024 × 10 = 10,485,760 bytes. A larger current file starts a
            // new one named after the current time in milliseconds.
            if (file == null || new File(file).length() > 1 * 1024 * 1024 * 10) { // 10m
                file = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".log";
                synchronized (LogCollector.class) {
                    logFiles.add(file);
                    // At most five files are kept. Names are start times and the list is sorted, so the
                    // first entry is the oldest; it is deleted and removed.
                    if (logFiles.size() > 5) { // 多余5个删除最旧的文件
                        FileUtils.deleteFile(logFiles.get(0));
                        logFiles.remove(0);
                    }
                }
            }
            Process process;
            try {
                // exec runs no shell, so the app's lines are picked out here rather than by grep.
                process = Runtime.getRuntime().exec(new String[]{"logcat"});
            } catch (Exception e) {
                // No logcat to read (not a device): nothing to collect.
                return;
            }
            try (BufferedReader mReader = new BufferedReader(new
                        InputStreamReader(process.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = mReader.readLine()) != null) {
                    if (line.contains(context.getPackageName())) {
                        FileUtils.appendText(file, line + "\n");
                        if (new File(file).length() > 1 * 1024 * 1024 * 10) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                process.destroy();
            }
        }
    }
}
