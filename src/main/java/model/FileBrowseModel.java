package model;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.util.List;

import request.DeleteRequest;

/**
 * Browses the phone's folders for FileOperationPresenter.
 */
public interface FileBrowseModel {

    /**
     * One page of the folder request.getParentId() (null = the external storage root); the result
     * arrives on the main thread.
     */
    void loadList(FileListRequestData request, IConsumer<List<FileMetaData>> result);

    /**
     * Deletes the file or folder request.getFileId() (a path) on the calling thread.
     */
    void delete(DeleteRequest request);
}
