/*
 * Passes file listing, deletion and meta display to a FileBrowseModel and a FileOpener, and sends
 * list results to a DataCallback. setFileOperations must be called before delete or loadFileList,
 * because both use the model directly.
 */
package app.explore;

import android.content.Context;

import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import contract.DataCallback;
import request.DeleteRequest;

import app.fileopen.FileOpener;

import model.FileBrowseModel;

public class FileOperationPresenter<T> extends ReferenceHolder<T> {
    private FileBrowseModel fileOperations;
    private DataCallback view;
    private FileOpener metaHelper;

    public FileOperationPresenter(DataCallback view) {
        this.view = view;
        metaHelper = new FileOpener();

    }
    private void onResult(Object data) {
        view.onDataLoaded(data);
    }


    /**
     * view.delete runs as soon as the model's delete returns; it does not wait for any result from
     * it.
     */
    public void delete(DeleteRequest deleteRequest) {
        fileOperations.delete(deleteRequest);
        view.delete();
    }

    public void loadFileList(FileListRequestData requestData) {

        fileOperations.loadList(requestData, (meta) -> onResult(meta));

    }

    public void showFileMeta(Context context, FileMetaViewData data) {
        metaHelper.openFile(context, data);

    }

    public void setFileOperations(FileBrowseModel fileOperations) {
        this.fileOperations = fileOperations;
    }
}
