/*
 * Moves a list of file, video or audio entries into a target folder after the user confirms, with
 * a progress dialog shown while it runs. start builds the confirmation dialog. Its confirm handler
 * resets the result lists, runs moveFiles through RxHelper and then hands control to
 * onMoveFinished, which dismisses the dialog and reports to the callback. movedData and newData
 * are shared fields filled in lockstep, one pair per successful move.
 */
package com.zenrivio.anydroid.viewmodel.expore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.anydroid.viewmodel.manager.VideoViewData;
import com.zenrivio.anydroid.widget.SetDialogView;

import rx.RxHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.FileUtils;

public class MoveFile<T extends BaseSortViewData> {
    private Context context;
    private CallBack callBack;
    private List<T> data;
    private String targetId;
    private List<String> newData = new ArrayList<>();
    private List<T> movedData = new ArrayList<>();

    public MoveFile(Context context, List<T> data, String targetId, CallBack<T> callBack) {
        this.callBack = callBack;
        this.context = context;
        this.data = data;
        this.targetId = targetId;
    }


    public void start() {
        // Null or empty input returns before any dialog appears.
        if (data == null || data.size() == 0) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.move_to_folder);
        // Tapping outside dismisses the progress dialog only; the moves carry on.
        progressDialog.setCanceledOnTouchOutside(true);
        SetDialogView.CallBack dialogCallBack = new SetDialogView.CallBack() {
            // Moves every item into the target folder; true only when every move succeeded
            private Object moveFiles(Object value) {
                boolean allMoved = true;
                for (int i = 0; i < data.size(); i++) {
                    String fromPath = null;
                    // The path source depends on the entry type; anything that is neither
                    // FileMetaViewData nor VideoViewData must be an AudioViewData for the cast to
                    // hold.
                    if (data.get(i) instanceof FileMetaViewData) {
                        fromPath = ((FileMetaViewData) data.get(i)).getFileId();
                    } else if (data.get(i) instanceof VideoViewData) {
                        fromPath = ((VideoViewData) data.get(i)).getUrl();
                    } else {
                        fromPath = ((AudioViewData) data.get(i)).getUrl();
                    }
                    // A "/" target is replaced by the external storage root, and the field keeps
                    // that value for later items and later runs.
                    targetId = targetId.equals("/") ? Environment.getExternalStorageDirectory().getAbsolutePath() : targetId;
                    // For /sdcard/a/b.mp3 and target /sdcard/c, the new path is /sdcard/c/b.mp3.
                    String newPath = (targetId + "/" + new File(fromPath).getName());
                    // The new path is recorded only after a successful move, so newData stays
                    // index-aligned with movedData.
                    if (!FileUtils.moveFile(fromPath, targetId)) {
                        // A failed move makes the overall result false, but the loop keeps going
                        // with the next item.
                        allMoved = false;
                        continue;
                    }
                    newData.add(newPath);
                    movedData.add(data.get(i));
                    // Each moved item's old and new paths are synced.
                    FileUtils.syncToDevice(fromPath);
                    FileUtils.syncToDevice(newPath);
                }
                return allMoved;
            }

            // moveSuccess reports only the items that were actually moved.
            private void onMoveFinished(ProgressDialog dialog, Object value) {
                dialog.dismiss();
                callBack.moveSuccess(movedData, newData);
            }

            @Override
            public void confirm(View dialog) {
                progressDialog.show();
                // Fresh lists for each confirm, so a second confirmation does not append to the
                // previous run's results.
                newData = new ArrayList<>();
                movedData = new ArrayList<>();
                new RxHelper<List<T>, Object>().subscribeFunction(data, value -> {
                    return moveFiles(value);
                }, value -> {
                    onMoveFinished(progressDialog, value);
                });
            }

            @Override
            public void cancel(View dialog) {
            }
        };
        // The move begins only from this dialog's confirm; its cancel does nothing.
        new SetDialogView(context).setDialog(context, dialogCallBack, context.getString(R.string.move), context.getString(R.string.move_promot), context.getString(R.string.cancel), context.getString(R.string.move));
    }

    public interface CallBack<T> {
        void moveSuccess(List<T> oldData, List<String> newData);
    }
}
