/*
 * Manages one shared loading dialog. showLoading dismisses any current dialog, builds a new
 * cancellable one for the given context with the app's loading message, and shows it.
 * dismissLoading hides it and clears the stored dialog and context. Errors from show or dismiss
 * are logged and not thrown.
 */
package app.util2;

import android.content.Context;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import log.Logger;

/**
 * 加载Loading管理类
 */

public class LoadingHelper {

    private static final String tag = "n2.w";
    /**
     * Only one dialog exists at a time; showLoading replaces it and dismissLoading clears it.
     */
    private static LoadingDailog dialog;

    /**
     * 隐藏加载中Loading
     */
    public static void dismissLoading() {
        if (dialog!=null&&dialog.isShowing()){
            try {
                dialog.dismiss();
            }catch (Exception e){
                Logger.warn(tag, "LoadingDialog dismiss error");
            }
        }
        // Both references are cleared even when no dialog was showing, so the context is not kept.
        dialog = null;
        context = null;
    }

    private static Context context;

    private static void buildDialog(Context context) {
        dialog = new LoadingDailog.Builder(context)
                .setMessage(MainApplication.getAppContext().getResources().getString(R.string.loading_message))
                .setCancelable(true)
                .setCancelOutside(true)
                .create();
    }

    /**
     * 显示加载中Loading
     */
    public static void showLoading(Context context) {
        dismissLoading();
        LoadingHelper.context = context;
        // A new dialog is built on every call and replaces the static one; any earlier
        // dialog is dismissed first.
        buildDialog(context);

        // Shown only when the new dialog exists and is not already showing.
        if (dialog!=null&&!dialog.isShowing()) {
            try {
                dialog.show();
            }catch (Exception e){
                Logger.warn(tag, "LoadingDialog show error");
            }
        }
    }
}
