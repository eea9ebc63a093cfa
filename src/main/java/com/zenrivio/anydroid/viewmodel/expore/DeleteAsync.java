/*
 * Deletes the entries of a position-to-string map one by one on an io thread while a modal
 * progress dialog on the main thread counts them. ensureDelete either asks through a SetDialogView
 * confirmation or, when ask is false, goes straight to asyncDelete. asyncDelete calls
 * deleteConfirm, then the subclass's delete for each key, then complete once the stream ends. The
 * progress dialog and its counter view are shared fields, created on the first emission and
 * cleared again on completion or error so the next run builds a new one.
 */
package com.zenrivio.anydroid.viewmodel.expore;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.widget.SetDialogView;
import com.zenrivio.protocol.ProgressData;

import rx.ResultObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;
import java.util.Set;

import app.util2.StringUtil;

import log.Logger;

public abstract class DeleteAsync {
    private static final String TAG = DeleteAsync.class.getName();
    private Context context;
    private Map<Integer, String> selectedItems;
    /**
     * Defaults to true; setAsk(false) makes ensureDelete skip the confirmation dialog.
     */
    private boolean ask = true;

    public DeleteAsync(Context context, Map<Integer, String> selectedItems) {
        this.context = context;
        this.selectedItems = selectedItems;
    }

    public abstract void deleteConfirm();

    /**
     * Runs on an io thread once per key; throwing skips that key without raising the progress
     * count.
     */
    public abstract void delete(int position);

    /**
     * Runs on the main thread after the stream completes or errors, after any open progress dialog
     * has been dismissed.
     */
    public abstract void complete();


    private Button btCancel;
    private Button btDelete;
    private View dialogView;
    private AlertDialog progressDialog;
    private TextView progressCountTV;
    private View progressDialogView;

    public void ensureDelete() {
        // A null or empty selection returns before any dialog or callback.
        if (selectedItems == null || selectedItems.size() == 0) return;
        if (!ask) {
            asyncDelete();
            return;
        }
        SetDialogView setDialogView = new SetDialogView(context);
        setDialogView.setDialog(context, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {
            }

            @Override
            public void confirm(View view) {
                // Only confirm proceeds; cancel leaves everything untouched and no abstract
                // callback runs.
                asyncDelete();
            }
        }, context.getString(R.string.delete), context.getString(R.string.delete_promot), context.getString(R.string.cancel), context.getString(R.string.confirm));
    }

    private void asyncDelete() {
        deleteConfirm();
        ResultObserver<ProgressData> temp = new ResultObserver<ProgressData>() {
            @Override
            public void onNext(ProgressData progressData) {
                // The first emission opens the dialog, later ones update its counter
                if (progressDialog == null)
                    showProgressDialog();
                else {
                    // With 3 items, the second successful delete sets currentSize to 2, and the
                    // text becomes the progress format filled with 2 and 3.
                    if (progressCountTV != null)
                        progressCountTV.setText(StringUtil.format(context.getString(R.string.progress), String.valueOf(progressData.getCurrentSize()), String.valueOf(progressData.getContentLength())));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    progressCountTV = null;
                }
                complete();
            }

            @Override
            public void onError(Throwable e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    progressCountTV = null;
                }
                complete();
            }
        };
        Observable.create((ObservableEmitter<ProgressData> emitter) -> {
            try {

                ProgressData progressData = new ProgressData();
                // The total is fixed from the map size before deleting. Failed deletes never
                // advance currentSize, so the count can stop short of the total, e.g. 2 of 3.
                progressData.setContentLength(selectedItems.size());
                emitter.onNext(progressData);
                int count = 0;
                // Deletion order follows the iteration order of whatever Map implementation was
                // passed in.
                Set<Integer> positions = selectedItems.keySet();
                for (Integer position : positions) {
                    try {
                        delete(position);
                        count++;
                        progressData.setCurrentSize(count);
                        emitter.onNext(progressData);
                    } catch (Exception e) {
                        Logger.d(TAG, "delete  item failed:" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                Logger.d(TAG, "delete items failed:" + e.getMessage());
            } finally {
                // finally completes the stream even if the outer block throws, so the dialog is
                // still dismissed and complete() still runs.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(temp);
    }

    private void showProgressDialog() {
        progressDialogView = View.inflate(context, R.layout.view_progress_dialog, null);
        progressCountTV = progressDialogView.findViewById(R.id.message);
        progressCountTV.setText(StringUtil.format(context.getString(R.string.progress), String.valueOf(0), String.valueOf(selectedItems.size())));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(progressDialogView);
        progressDialog = builder.create();
        // Not cancelable, so only the completion or error handler closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public boolean isAsk() {
        return ask;
    }

    public void setAsk(boolean ask) {
        this.ask = ask;
    }

}
