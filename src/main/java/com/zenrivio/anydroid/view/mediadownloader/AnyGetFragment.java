/*
 * Fragment shell that stores its Context in onCreate and calls setUpViews once the activity is
 * created; onCreateView returns null, so the fragment shows no view, and setUpViews is empty.
 */
package com.zenrivio.anydroid.view.mediadownloader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class AnyGetFragment extends Fragment {
    private Context context;

    private void initContext() {
        // getContext() returns null when the fragment is not attached; the value is read once here
        // and not refreshed.
        context = getContext();
    }


    private void setUpViews() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
