/*
 * Renames one file, video or audio entry through a name-input dialog and reports the result to a
 * callback. start picks the entry's path and editable name, then opens FileInputNameDialog. Its
 * input handler validates the text, calls FileUtils.renameFile and checks the returned path before
 * reporting. Returning false from the handler rejects the input with a toast; true follows the
 * snackbar and callBack.renameSuccess.
 */
package com.zenrivio.anydroid.viewmodel.expore;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;
import com.zenrivio.anydroid.widget.FileInputNameDialog;

import java.io.File;

import filter.FileNameFilters;

import app.util2.FileUtils;

public class RenameFile<T extends BaseSortViewData> {
    private CallBack<T> callBack;
    private View view;
    private int selectSize;
    private T data;

    public RenameFile(View view, int selectSize, T data, CallBack<T> callBack) {
        this.callBack = callBack;
        this.view = view;
        this.selectSize = selectSize;
        this.data = data;
    }

    public void start() {
        // No selection shows a snackbar and opens no dialog.
        if (data == null) {
            Snackbar.make(view, R.string.no_file_sel, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String file = null;
        // Anything that is neither FileMetaViewData nor VideoViewData must be an AudioViewData for
        // this cast to hold.
        if (data instanceof FileMetaViewData) {
            file = ((FileMetaViewData) data).getFileId();
        } else if (data instanceof VideoViewData) {
            file = ((VideoViewData) data).getUrl();
        } else {
            file = ((AudioViewData) data).getUrl();
        }
        String currentName = null;
        String suffix = null;
        // Media files are edited without their extension, which is appended again afterwards
        if (!(data instanceof FileMetaViewData) && !new File(file).isDirectory()) {
            if (!TextUtils.isEmpty(data.getName())) {
                // Splits at the last dot: "song.mp3" gives "song" and ".mp3", and "a.b.mp3" gives
                // "a.b" and ".mp3". A name without a dot has no suffix.
                if (data.getName().lastIndexOf(".") >= 0) {
                    currentName = data.getName().substring(0, data.getName().lastIndexOf("."));
                    suffix = data.getName().substring(data.getName().lastIndexOf("."));
                } else {
                    currentName = data.getName();
                }
            } else {
                // An empty or null name leaves the input blank and the suffix null.
                currentName = "";
            }
        } else {
            // File entries and directories are edited with their full name, extension included.
            currentName = data.getName();
        }
        String finalFile = file;
        final String finalSuffix = suffix;
        final String finalCurrentName = currentName;
        FileInputNameDialog.start(view.getContext(), new InputFilter[]{FileNameFilters.fileNameFilter()}, R.string.rename, currentName, R.string.rename, inputStr -> {
            // Compared against the name without its suffix, so for media files typing the
            // unchanged base name is rejected.
            if (inputStr.equals(finalCurrentName)) {
                Toast.makeText(view.getContext(), R.string.new_name_same, Toast.LENGTH_SHORT).show();
                return false;
            }
            // A name starting with a dot, such as ".x", is rejected.
            if (inputStr.indexOf(".") == 0) {
                Toast.makeText(view.getContext(), R.string.doc_name_format_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            String newFile = FileUtils.renameFile(view.getContext(), finalFile, inputStr + (finalSuffix == null ? "" : finalSuffix));
            // For /a/song.mp3 renamed to "tune", this is /a/tune.mp3.
            String newName = new File(finalFile).getParent() + "/" + inputStr + (finalSuffix == null ? "" : finalSuffix);
            // renameFile returns parent plus new name on success; anything else (a message or the
            // old path) means nothing was renamed, and the dialog stays open.
            if (!newName.equals(newFile)) {
                Toast.makeText(view.getContext(), R.string.duplicate_document_name, Toast.LENGTH_SHORT).show();
                return false;
            }
            Snackbar.make(view, newFile, Snackbar.LENGTH_SHORT).show();
            // callBack gets the name with its suffix, the new path and the old path.
            callBack.renameSuccess(data, inputStr + (finalSuffix == null ? "" : finalSuffix), newFile, finalFile);
            return true;
        });
    }

    public interface CallBack<T extends BaseSortViewData> {
        void renameSuccess(T oldData, String newFileName, String newFilePath, String oldFilePath);
    }
}
