/*
 * Asks a version server whether a newer app version exists and shows a dialog when it answers with
 * one. Callers get the single shared instance from getInstance, which overwrites the static
 * context and selfCheck flag on every call, and then call versionCheck. The form post runs on an
 * io thread, and the body of a 200 response is parsed as NewVersionModel on the main thread. Any
 * other status shows a no-update toast only when selfCheck is set, and an optional listener is
 * told when the request has returned.
 */
package com.zenrivio.anydroid.view.checkversion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.version.NewVersionModel;
import rx.ResultObserver;
import com.zenrivio.anydroid.view.dialog.NewVersionDialog;
import com.zenrivio.anydroid.widget.ToastUIView;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import download.OkHttpManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;

/**
 * 检测版本
 */
public class CheckVersion {
    private static final String TAG = CheckVersion.class.getName();
    /**
     * The version server's address: a setting that points at this machine, the system property
     * "anydroid.version.base" when set, else this loopback default. The check URL is built from it.
     */
    public static final String DEFAULT_BASE = "http://127.0.0.1:8091";
    /**
     * 自己是否进行版本列表
     */
    private static boolean selfCheck = false;
    private static CheckVersion checkVersion;
    /**
     * Every getInstance call sets this static context, and the dialog and toast use it later, so
     * the latest caller's context is used.
     */
    static Context mContent;
    /**
     * This listener is called on the io thread once the server request returns, before its result
     * is examined.
     */
    private ICheckVersion iCheckVersion;

    /**
     * 线程同步
     */
    public static synchronized CheckVersion getInstance(Context context, boolean self) {
        // The singleton is created lazily under the class lock, but the context and flag below are
        // replaced even when it already exists.
        if (checkVersion == null) {
            checkVersion = new CheckVersion();
        }
        selfCheck = self;
        mContent = context;


        return checkVersion;
    }

    private CheckVersion() {


    }

    public void versionCheck() {
        ResultObserver<String> mSubscriber = new ResultObserver<String>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                // An empty body shows nothing.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // A parse failure is caught below and only printed, so malformed JSON shows no
                    // dialog.
                    NewVersionModel data = gson.fromJson(s, NewVersionModel.class);
                    if (data != null) {
                        NewVersionDialog dialog = new NewVersionDialog(mContent, data);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.showDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Observable.create((ObservableEmitter<String> emitter) -> {
            // This runs on the io thread chosen by subscribeOn below.
            HttpResponseData httpResponseData = getDataFromServer();
            if (iCheckVersion != null) {
                iCheckVersion.checkComplete();
            }
            // A null response, such as after an IOException, emits nothing, so nothing is shown.
            if (httpResponseData != null) {
                if (httpResponseData.getCode() == 200) {
                    emitter.onNext(httpResponseData.getBody());
                } else {
                    // For a non-200 status, the toast appears only when the caller asked for the
                    // check itself.
                    if (selfCheck) {

                        // The emitter runs on an io thread without a Looper, so the toast is shown
                        // on the main thread.
                        AndroidSchedulers.mainThread().scheduleDirect(() ->
                                ToastUIView.makeText(mContent, mContent.getResources().getString(R.string.about_noupdate), 1).show());


                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())//线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSubscriber);
    }

    private HttpResponseData getDataFromServer() {
        // The form body takes the version name and language, so version "2.1.0" with English gives
        // platform=android&version=2.1.0&lang=en.
        String body = "platform=android&version=" + getVersion() + "&lang=" + getLang();
        HttpRequestData requestData = new HttpRequestData();
        // The base comes from the system property when it is set, otherwise from DEFAULT_BASE, and
        // /api/version/check is appended to it.
        requestData.setUrl(System.getProperty("anydroid.version.base", DEFAULT_BASE) + "/api/version/check");
        requestData.setBody(body);
        HttpResponseData httpResponseData = null;
        try {
            // An IOException is printed and null is returned.
            httpResponseData = OkHttpManager.getInstance().postForm(requestData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpResponseData;
    }

    /**
     * Returns the device language only if it is one of seven listed codes, and any other language,
     * such as "ko", falls back to "en".
     */
    public static String getLang() {
        String languageCode = "en";
        String i18nCode = Locale.getDefault().getLanguage();
        if (i18nCode.equals("en")) {
            languageCode = "en";
        } else if (i18nCode.equals("ja")) {
            languageCode = "ja";
        } else if (i18nCode.equals("fr")) {
            languageCode = "fr";
        } else if (i18nCode.equals("de")) {
            languageCode = "de";
        } else if (i18nCode.equals("es")) {
            languageCode = "es";
        } else if (i18nCode.equals("ar")) {
            languageCode = "ar";
        } else if (i18nCode.equals("zh")) {
            languageCode = "zh";
        }
        return languageCode;
    }


    /**
     * Reads the versionName of this app's package through the application context, and returns an
     * empty string on any failure, which is then sent as an empty version.
     */
    public String getVersion() {//当前版本号

        try {
            PackageManager manager = MainApplication.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(MainApplication.getContext().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * The listener's checkComplete runs on the io thread right after the server call, whatever the
     * outcome.
     */
    public interface ICheckVersion {
        void checkComplete();
    }


    /**
     * The singleton holds this listener, so it stays set across later getInstance calls until it
     * is replaced.
     */
    public void setICheckVersion(ICheckVersion iCheckVersion1) {
        iCheckVersion = iCheckVersion1;
    }

}
