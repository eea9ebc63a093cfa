// Stand-in for the RxPermissions library's RxPermissions: asks Android for runtime permissions
// through a headless Fragment added to the Activity, and reports the answer as an RxJava 3 Observable.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for every permission not yet granted, then emits one Permission for all of them: granted
     * when all are granted, shouldShowRequestPermissionRationale when any denied one asks for it.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        String names = TextUtils.join(", ", permissions);
        if (missing.isEmpty()) {
            return Observable.just(new Permission(names, true, false));
        }
        PermissionsFragment fragment = getFragment();
        PublishSubject<Permission> subject = PublishSubject.create();
        fragment.subject = subject;
        fragment.names = names;
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        return subject;
    }

    private PermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Headless Fragment that receives Android's answer to the request. */
    public static class PermissionsFragment extends Fragment {
        PublishSubject<Permission> subject;
        String names;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) return;
            // An empty answer means the request was interrupted: nothing was granted.
            boolean granted = permissions.length > 0;
            boolean rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            PublishSubject<Permission> s = subject;
            subject = null;
            s.onNext(new Permission(names, granted, rationale));
            s.onComplete();
        }
    }
}
