/*
 * Writes a file or a whole folder tree into a ZipOutputStream supplied by the caller. Entry names
 * are relative to the folder that holds the given path. zip splits the path into its parent
 * directory and name, and addToZip then recurses through folders. File bytes are copied in 4 KB
 * chunks, and a directory entry is added only for empty folders. Finishing and closing the archive
 * are left to the caller.
 */
package app.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static void addToZip(String path, String srcFile, ZipOutputStream zip) throws IOException {
        final int len = 4 * 1024;
        if(zip == null) return;
        // The disk path is the prefix plus the relative name. Zipping /sdcard/docs, for example,
        // gives the prefix /sdcard/ and entry names such as docs/a.txt.
        File folder = new File(path + srcFile);
        if (folder.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFile);
            InputStream in = new FileInputStream(folder);
            try {
                zip.putNextEntry(zipEntry);
                int length = 0;
                byte[] buf = new byte[len];
                while ((length = in.read(buf)) > 0) {
                    zip.write(buf, 0, length);
                }
            } finally {
                in.close();
            }
        } else {
            String fileList[] = folder.list();
            // list returns null when the path is not a readable directory, such as a missing file,
            // so nothing is written for it.
            if (fileList == null) {
                return;
            }
            // 如果文件夹为空，则只需在目的地zip文件中写入一个目录进入点
            if (fileList.length <= 0) {
                zip.putNextEntry(new ZipEntry(srcFile + File.separator));
            }
            // 递归调用addToZip处理文件夹中的每一项
            for (int i = 0; i < fileList.length; i++) {
                ZipUtils.addToZip(path, srcFile + File.separator + fileList[i],
                        zip);
            }
        }
    }

    public static void zip(String zipFileName, ZipOutputStream zip)
            throws IOException {
        try {
            File file = new File(zipFileName);
            String outParentDir = file.getParent() + File.separator;
            ZipUtils.addToZip(outParentDir, file.getName(), zip);
        } catch (ZipException e) {
            // An entry whose name is already in the archive (files named alike in two folders)
            // is left out, and the archive goes on.
            e.printStackTrace();
        } catch (IOException e) {
            // Other I/O failures are logged and then rethrown to the caller.
            e.printStackTrace();
            throw e;
        }
    }
}
