package handler;

import android.os.Environment;
import android.provider.MediaStore;

import com.zenrivio.anydroid.MainApplication;

import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.FileUtils;
import model.FileBrowseModel;
import request.DeleteRequest;
import rx.RxHelper;

/**
 * Lists and deletes the files of the phone's storage.
 */
public class FileCopyHandler implements FileBrowseModel {

    @Override
    public void loadList(FileListRequestData request, IConsumer<List<FileMetaData>> result) {
        new RxHelper<FileListRequestData, List<FileMetaData>>().subscribeFunction(request, r -> list(r), result);
    }

    /**
     * Entries are ordered by name so pages follow one another; the children of the root keep a
     * null parent id, as requested. createTime is in seconds.
     */
    private List<FileMetaData> list(FileListRequestData request) {
        String parentId = request.getParentId();
        File folder = parentId == null ? Environment.getExternalStorageDirectory() : new File(parentId);
        File[] files = folder.listFiles();
        List<FileMetaData> page = new ArrayList<>();
        if (files == null) {
            return page;
        }
        Arrays.sort(files);
        int start = Integer.parseInt(request.getStart());
        int end = (int) Math.min(files.length, (long) start + Integer.parseInt(request.getCount()));
        for (int i = start; i < end; i++) {
            File file = files[i];
            FileMetaData data = new FileMetaData();
            data.setFileId(file.getAbsolutePath());
            data.setParentId(parentId);
            data.setFileName(file.getName());
            data.setFolder(file.isDirectory());
            data.setSize(file.isDirectory() ? 0 : file.length());
            data.setCreateTime(file.lastModified() / 1000);
            if (!file.isDirectory()) {
                data.setMimeType(FileClassification.getInstance().getFileTypeFromUrl(file.getAbsolutePath()));
            }
            page.add(data);
        }
        return page;
    }

    /**
     * Also drops the file's row from the media index, so lists read from it stop showing the file.
     */
    @Override
    public void delete(DeleteRequest request) {
        FileUtils.deleteFile(request.getFileId());
        MainApplication.getAppContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{request.getFileId()});
    }
}
