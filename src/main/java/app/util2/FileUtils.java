/*
 * Static helpers for files on device storage: joining and deduplicating names, copying, moving,
 * renaming, deleting, appending text or bytes, and measuring free space and folder sizes. copyFile
 * and deleteFile report the paths they change through SyncFile.syncToDevice. Paths outside primary
 * external storage are renamed through a DocumentFile tree. findDocumentFile walks that tree from
 * the URI and SD card root held by AppNetwork. When no tree URI is stored it opens
 * PermissionActivity and returns null. Recursive delete and directory listing run shell commands.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.session.AppNetwork;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.file.SyncFile;
import com.zenrivio.anydroid.view.activity.PermissionActivity;
import log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件操作
 * */
public class FileUtils {
    /**
     * Tag passed to Logger by this class's error and warning calls.
     */
    private final static String tag = "n2.r";

    /**
     * 拼接路径
     * @param parent 父路径
     * @param name 文件名
     * @return 合并后的路径
     * */
    public static String joinPath(String parent, String name) {
        // An empty parent returns name unchanged and touches no disk state.
        if (TextUtils.isEmpty(parent)) return name;
        // Side effect: the parent directory chain is created if missing, even when name turns out
        // empty.
        if(!new File(parent).exists()){
            new File(parent).mkdirs();
        }
        if (TextUtils.isEmpty(name)) return parent;
        StringBuilder path = new StringBuilder();
        path.append(parent);
        // A slash is added only when missing, so ("/a", "b") and ("/a/", "b") both give "/a/b".
        if (!parent.endsWith("/")) path.append("/");
        path.append(name);
        return path.toString();
    }

    /**
     * 拷贝文件
     * @param in 源文件路径
     * @param out 目标文件路径
     * @return 拷贝成功返回true，否则返回false
     * */
    public static boolean copyFile(String in, String out) {
        if (TextUtils.isEmpty(in) || TextUtils.isEmpty(out))
            return false;
        FileChannel input = null;
        FileChannel output = null;
        File file = new File(out);
        // An existing target is deleted and created again empty, so the copy replaces the old file
        // instead of appending to it.
        if (file.exists()) file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            // If creation fails, the target is rebuilt under the external storage root, keeping
            // the path segments from index 3 onward. For example, "/storage/card/dir/f.txt" splits
            // into ["", "storage", "card", "dir", "f.txt"], which gives <external root>/dir/f.txt.
            String name = out.substring(out.lastIndexOf("/") + 1);
            String[] array = out.split("/");
            // With fewer than four segments there is nothing after the volume prefix to rebuild.
            if(array.length<4){
                return false;
            }
            StringBuilder sbPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/");
            for (int i = 3; i < array.length-1; i++) {
                sbPath.append(array[i]).append("/");
            }
            if(!new File(sbPath.toString()).exists()){
                new File(sbPath.toString()).mkdirs();
            }
            file = new File(sbPath.toString(),name);
            try {
                file.createNewFile();
            } catch (IOException ioException) {
                ioException.printStackTrace();
                return false;
            }
        }
        try {
            input = new FileInputStream(in).getChannel();
            output = new FileOutputStream(file).getChannel();
            // Copies the whole source, from position 0 for its full size, in one transferTo call.
            input.transferTo(0, input.size(), output);
        } catch (IOException e) {
            e.printStackTrace();
            // Either channel may still be null if opening failed; closeQuietly ignores null.
            closeQuietly(input);
            closeQuietly(output);
            return false;
        }
        try {
            input.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The file is reported to SyncFile only after both channels close without error. The path
        // reported is the file actually written, which can be the fallback location.
        SyncFile sync = new SyncFile();
        sync.syncToDevice(file.getAbsolutePath());
        return true;
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, and close errors are printed instead of thrown.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 拷贝文件 多级目录
     * @param srcDirName 源文件路径
     * @param descDirName 目标文件路径
     * @return 最后一个文件拷贝成功返回true，否则返回false
     */
    public static boolean copyDirectory(String srcDirName, String descDirName) {
        // The result reflects only the last entry copied: earlier failures are overwritten. An
        // empty source directory returns false.
        boolean result = false;
        File srcDir = new File(srcDirName);
        // 判断源目录是否存在
        if (!srcDir.exists()) {
            return result;
        } else if (!srcDir.isDirectory()) {
            return result;
        }

        // 得到源目录下面的File
        File[] files = srcDir.listFiles();
        // 目标目录
        File targetDir = new File(descDirName);
        // 创建目录
        if (!targetDir.exists())
            targetDir.mkdirs();
        // descDirName is joined directly with child names, so it must end with "/". Recursive
        // calls append the slash themselves.
        for (File file : files) {
            if (file.isDirectory()) {
                result = copyDirectory(file.getPath() + "/",
                        descDirName + file.getName() + "/");
            } else {
                result = copyFile(file.getPath(), descDirName + file.getName());
            }
        }
        return result;
    }

    /**
     * 创建文件夹
     * @param parent 父路径
     * @param path   文件夹名
     * @return 文件夹已存在或出错返回false,否则返回true
     **/
    public static boolean createDirectory(String parent, String path) {
        boolean isSuccess = false;
        path = joinPath(parent, path);
        File file = new File(path);
        try {
            // An existing path counts as failure. Otherwise the result is what mkdir returns.
            // The parent already exists because joinPath created it.
            if (file.exists()) return false;
            isSuccess = file.mkdir();
        }
        catch (Exception e) {
            Logger.error(tag, e.getMessage());
        }
        return isSuccess;
    }

    /**
     * 删除文件
     * @param path 文件路径
     * @return 出错返回false,否则返回true
     * */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        try {
            // A missing path still returns true. Directories are removed by deleteRecursively.
            if (file.exists()) {
                if (file.isDirectory())
                    deleteRecursively(path);
                else
                    file.delete();
            }
        }
        catch(Exception e) {
            Logger.error(tag, e.getMessage());
            return false;
        }finally {
            // Runs on every outcome, so SyncFile hears about the path even when it was missing or
            // deletion threw.
            syncToDevice(path);
        }
        return true;
    }

    /**
     * 递归删除文件夹/目录
     * @param path 文件夹/目录路径
     * @return 命令启动成功返回true，否则返回false
     */
    public static boolean deleteRecursively(String path) {
        boolean success = false;
        // With an argument array, rm gets the path as one argument even if it has spaces. The
        // process is waited for, so callers that list the folder next no longer see the tree.
        String[] cmd = {"rm", "-r", path};
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(cmd).waitFor();
            success = true;
        } catch (IOException | InterruptedException e) { }
        return success;
    }

    /**
     * 去除非法字符(其他语言文件名称重命名去除非法字符)
     * @return 合法的文件名称
     */
    public static String sanitizeFileName(String fileName) {
        // Null or empty input is returned as it is.
        if(TextUtils.isEmpty(fileName)){
            return fileName;
        }
        // 定义非法字符正则表达式
        String illegalCharsPattern = "[" +
                "\\s" + // 所有空白字符
                "\\\\" + // 反斜杠
                "/" + // 斜杠
                ":" + // 冒号
                "\\*" + // 星号
                "\\?" + // 问号
                "\\\"" + // 双引号
                "<" + // 小于号
                ">" + // 大于号
                "\\|" + // 或者
                "]";
        // 编译正则表达式
        Pattern pattern = Pattern.compile(illegalCharsPattern);
        // 创建匹配器对象
        Matcher matcher = pattern.matcher(fileName);
        // 替换非法字符为空字符串
        String safeFileName = matcher.replaceAll("");
        // Matches are removed, not replaced, so "my file?.txt" becomes "myfile.txt".
        return safeFileName;
    }

    /**
     * 获取剩余空间大小
     * @return 剩余空间大小
     */
    public static long getAvailableSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // From API 18 the long getters are used; earlier levels have only the int versions.
        long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2?stat.getBlockSizeLong():stat.getBlockSize();
        long availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2? stat.getAvailableBlocksLong():stat.getAvailableBlocks();
        // Free bytes on the data partition = available blocks × block size, for example 1000 ×
        // 4096 = 4,096,000 bytes.
        return availableBlocks * blockSize;
    }

    /**
     * 获取总空间大小
     * @return 总空间大小
     */
    public static long getTotalSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2?stat.getBlockSizeLong():stat.getBlockSize();
        long totalBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2? stat.getBlockCountLong():stat.getBlockCount();
        // Capacity of the data partition in bytes: total blocks × block size.
        return totalBlocks * blockSize;
    }

    /**
     * 获取缓存目录地址
     * @param context 上下文
     * @return 缓存目录地址
     */
    public static String getCacheDirPath(Context context) {
        File cacheDir = context.getCacheDir();
        return cacheDir.getAbsolutePath();
    }

    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long 大小
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            // listFiles gives null for a plain file or an unreadable directory; the failure is
            // caught, so that level adds 0 and the sizes already summed are kept.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 按路径逐级查找外置SD卡上的DocumentFile，未授权时请求权限并返回null
     */
    public static DocumentFile findDocumentFile(Context context, String absolutePath) {
        String file_path = AppNetwork.getInstance().getStoragePath();
        // An empty stored tree URI means no SD card grant exists yet. The user is shown a hint and
        // sent to the permission screen, and the method returns null.
        if (TextUtils.isEmpty(file_path)) {
            Toast.makeText(context, "Please click on the external SD card in the left menu, then click on the bottom selection.", Toast.LENGTH_SHORT).show();
            requestSecondaryPermission(context);
            return null;
        }
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(file_path));
        // Stripping the SD card root leaves a relative path, for example "<root>/a/b.txt" becomes
        // "/a/b.txt" and then the segments ["a", "b.txt"]. Each segment is looked up from the tree
        // root in turn.
        String path = absolutePath.replace(AppNetwork.getInstance().getSdcardPath(), "");
        // A remaining path of "" or "/" means the tree root itself is returned.
        if (!TextUtils.isEmpty(path) && path.length() > 1) {
            String[] array = path.substring(1).split("/");
            for (int i = 0; i < array.length; i++) {
                if (!TextUtils.isEmpty(array[i])) {
                    String name = array[i];
                    Logger.info(FileUtils.class,"改名后的文件路径"+name);
                    try {
                        // findFile returns null for a missing segment. The next lookup on null
                        // throws and is caught, so the method returns null.
                        documentFile = documentFile.findFile(array[i]);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return documentFile;
    }

    /**
     * 去重命名文件
     *
     * @param fileMap  现有的文件集合
     * @param fileName 当前判断的文件
     * @return 生成的文件名称
     */
    public static String generateUniqueName(Map<String, Integer> fileMap, String fileName) {
        if (TextUtils.isEmpty(fileName)) return fileName;
        // The name is split at its last dot so the extension is kept: "a.txt" becomes "a(1).txt",
        // then "a(2).txt". "r.tar.gz" becomes "r.tar(1).gz".
        if (fileMap.containsKey(fileName)) {
            String name = "";
            String extension = "";
            if (fileName.lastIndexOf(".") != -1) {
                name = fileName.substring(0, fileName.lastIndexOf("."));
                extension = fileName.substring(fileName.lastIndexOf("."));
            } else {
                name = fileName;
            }
            String newFileName = name + "(1)" + extension;
            int count = 1;
            while (fileMap.containsKey(newFileName)) {
                count++;
                newFileName = name + "(" + count + ")" + extension;
            }
            // Only a generated name is recorded, so later calls skip it. Map values are never
            // read.
            fileMap.put(newFileName, 1);
            return newFileName;
        } else {
            return fileName;
        }
    }

    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) return "";
        // Manual parsing is used only when MimeTypeMap gives nothing.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(fileExtension)) {
            // The name starts at the last slash, and the extension is the text after the last dot
            // in it. For example "/x/my file.pdf" gives "pdf", while "/a.b/c" gives "" because
            // "/c" has no dot.
            String fileName = path.substring(path.lastIndexOf("/") != -1 ? path.lastIndexOf("/") : 0);
            if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
                return "";
            } else {
                fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
        }
        return fileExtension;
    }

    public static String getFileName(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) return "";
        File file = new File(fullPath);
        // Returns a name only for a path that exists on disk, and "" otherwise.
        if (file.exists()) return file.getName();
        else return "";
    }

    /**
     * 获取一个文件夹中的非重复名称
     */
    public static String getNonDuplicateName(String root, String name) {
        // Returns only the free file name, not the full path; null if root or name is empty.
        if (TextUtils.isEmpty(root) || TextUtils.isEmpty(name)) return null;
        // The two checks leave exactly one slash between root and name.
        if (root.endsWith("/") && name.startsWith("/"))
            root = root.substring(0, root.length() - 1);
        if (!root.endsWith("/") && !name.startsWith("/"))
            root += "/";
        File file = new File(root + name);
        int times = 0;
        while (file.exists() == true) {
            times++;
            // Splits on every dot, so the number goes before the first dot: "a.b.txt" becomes
            // "a(1).b.txt". A name with no dot becomes "a(1)".
            String[] names = name.split("\\.");
            // From the second try, an existing "(n)" is removed and counting goes on from n + 1.
            // Trace: "a.txt" exists, giving "a(1).txt". If that exists too, "(1)" is read, times
            // becomes 2, and the next try is "a(2).txt".
            if (times > 1 && Pattern.compile("\\([0-9]+\\)").matcher(names[0]).find()) {
                Matcher matcher = Pattern.compile("\\((.*?)\\)").matcher(names[0]);
                if (matcher.find()) {
                    try {
                        int num = Integer.valueOf(matcher.group(1));
                        times = num + 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    names[0] = names[0].replace(matcher.group(), "");
                }
            }
            names[0] += "(" + times + ")";
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < names.length - 1; i++) {
                stringBuilder.append(names[i]);
                stringBuilder.append(".");
            }
            stringBuilder.append(names[names.length - 1]);
            name = stringBuilder.toString();
            file = new File(root + name);
        }
        return file.getName();
    }

    /**
     * Shared by syncToDevice and created again if it is ever null.
     */
    private static SyncFile syncFile = new SyncFile();

    public static void syncToDevice(String path){
        try {
            if(syncFile == null) syncFile = new SyncFile();
            // Exceptions are swallowed, so syncing never changes the caller's result.
            syncFile.syncToDevice(path);
        }
        catch(Exception e){
        }
    }

    /**
     * 根目录
     */
    public static boolean isRootPath(String currentPath) {
        // Null or empty counts as the root.
        if (TextUtils.isEmpty(currentPath)) {
            return true;
        }
        return currentPath.equals("/");
    }

    private static void requestSecondaryPermission(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
            // NEW_TASK is required to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, PermissionActivity.class);
            intent.putExtra("permissionKind", "secondary_sdcard");
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.warn(tag, "acqurie secondary  permission ex:" + ex.getMessage());
        }
    }

    public static List<String> listDirectory(String path) {
        ShellCommand shellCommand = new ShellCommand();
        // The path goes to ls as one argument.
        return shellCommand.execute(new String[]{"ls", path});
    }

    public static boolean moveFile(String filePath, String targetPath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        } else {
            File targetDir = new File(targetPath);
            // The target must be an existing directory. This check runs before "/" is mapped to
            // external storage.
            if (!targetDir.isDirectory()) {
                return false;
            } else {
                if (targetPath.equals("/")) {
                    targetPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                File targetFile = new File(targetPath + "/" + file.getName());
                int i = 0;
                // On a name clash, a numeric prefix is tried, starting from 0: "f.txt" becomes
                // "0_f.txt", then "1_f.txt". A toast is posted for each candidate tried.
                while (targetFile.exists()) {
                    String notice = MainApplication.getAppContext().getString(R.string.file_exists_renaming) + targetPath + "/" + i + "_" + file.getName();
                    // Moves run on a worker thread, so the toast is shown from the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MainApplication.getAppContext(), notice, Toast.LENGTH_SHORT).show());
                    targetFile = new File(targetPath + "/" + i + "_" + file.getName());
                    i++;
                }

                // Moves by File.renameTo alone, with no copy-and-delete fallback, so its boolean
                // is the result.
                return file.renameTo(targetFile);
            }
        }
    }

    /**
     * 重命名文件
     *
     * @param context 上下文
     * @param currentFilePath 当前文件路径
     * @param newName 新名称
     * @return 路径
     */
    public static String renameFile(Context context,String currentFilePath,String newName){
        // A new name containing "/" or equal to "." or ".." is refused, and the original path is
        // returned.
        if (newName != null && (newName.contains("/") || newName.equals(".") || newName.equals(".."))) {
            return currentFilePath;
        }
        File currentFile = new File(currentFilePath);
        // The renamed file stays in the same parent directory.
        File file = new File(new File(currentFilePath).getParent()+"/"+newName);
        // Paths under primary external storage are renamed with java.io. Others go through the SD
        // card DocumentFile tree. The return value can be the new path, the unchanged path, or a
        // message string, so callers must compare it.
        if(currentFile.getAbsolutePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
            if (!currentFile.exists()) {
                return "file does not exist";
            } else if (file.exists()) {
                return "The same file name file already exists";
            } else {
                try {
                    boolean result = currentFile.renameTo(file);
                    if (result) {
                        return file.getAbsolutePath();
                    }else {
                        return currentFilePath;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.logException(FileUtils.class,e.getMessage());
                    return e.getMessage();
                }
            }
        }else{
            DocumentFile file_doc = FileUtils.findDocumentFile(context, currentFilePath);
            if (file_doc == null) {
                return "Insufficient permissions";
            }else {
                try {
                    // The new path is returned only when renameTo succeeds.
                    if (!file_doc.renameTo(newName)) {
                        return currentFilePath;
                    }
                    return file.getAbsolutePath();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.logException(FileUtils.class,e.getMessage());
                    return e.getMessage();
                }
            }
        }
    }

    /**
     * 追加字符串到文件内
     */
    public static boolean appendText(String path,String data){
        try {
            File file = new File(path);
            if(!file.exists()){
                // Missing parent directories are created before the file.
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            try {
                // Null data appends nothing but still leaves the file created.
                if(data == null){
                    data = "";
                }
                // getBytes uses the platform default charset.
                fileOutputStream.write(data.getBytes());
            } finally {
                fileOutputStream.close();
            }
            return true;
        }catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     *  追加字节数组到文件内
     */
    public static boolean appendBytes(String path,byte[]data){
        try {
            File file = new File(path);
            if(file.exists()){
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            try {
                fileOutputStream.write(data);
                // Every call writes the "\n\r" separator after the data.
                fileOutputStream.write("\n\r".getBytes());
            } finally {
                fileOutputStream.close();
            }
            return true;
        }catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }
}
