/*
 * Base for fragments that inflate one layout and prepare it in three abstract steps, and that log
 * every lifecycle callback under the subclass's class name. onCreateView inflates getLayoutId into
 * rootView, then calls bindViews, setupListeners and initData in that order, each with the same
 * view. findView, findClickableView and getContext all read rootView, so they return null or fall
 * back until inflation has happened. The class declares View.OnClickListener without implementing
 * onClick, so concrete subclasses supply onClick and receive the taps registered by
 * findClickableView.
 */
package com.zenrivio.anydroid.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrivio.anydroid.MainApplication;

import log.Logger;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * 布局ID
     */
    protected abstract int getLayoutId();

    /**
     * Runs first after inflation, so child views looked up here are ready before setupListeners
     * and initData use them.
     */
    protected abstract void bindViews(View view);

    protected abstract void setupListeners(View rootView);

    protected abstract void initData(View rootView);

    /**
     * Assigned only in onCreateView and never cleared here, so it still holds the last inflated
     * view after onDestroyView.
     */
    private View rootView;

    /**
     * 绑定ID
     */
    public final <T extends View> T findView(@IdRes int viewId) {
        if (viewId == View.NO_ID) {
            return null;
        }
        View view = rootView;
        if (view == null) {
            return null;
        }
        return view.findViewById(viewId);
    }

    /**
     * 绑定ID
     */
    public final <T extends View> T findClickableView(@IdRes int viewId, boolean click) {
        if (viewId == View.NO_ID) {
            return null;
        }
        View view = rootView;
        if (view == null) {
            return null;
        }
        View findView = view.findViewById(viewId);
        findView.setOnClickListener(this);
        return (T) findView;
    }

    @Override
    public Context getContext() {
        // Before inflation this returns the application context instead of the host's. After
        // inflation it returns the context the layout was inflated with.
        return rootView == null ? MainApplication.getAppContext() : rootView.getContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(this.getClass().getName(), "..........onActivityCreated..........");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(this.getClass().getName(), "..........onActivityResult..........");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log(this.getClass().getName(), "..........onAttach..........");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        Logger.log(this.getClass().getName(), "..........onAttachFragment..........");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(this.getClass().getName(), "..........onCreate..........");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log(this.getClass().getName(), "..........onCreateView..........");
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // These three hooks run in this order each time the view is created, so state built in
        // bindViews is available to setupListeners and initData.
        bindViews(rootView);
        setupListeners(rootView);
        initData(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(this.getClass().getName(), "..........onDestroy..........");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(this.getClass().getName(), "..........onDestroyView..........");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log(this.getClass().getName(), "..........onDetach..........");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.log(this.getClass().getName(), "..........onLowMemory..........");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(this.getClass().getName(), "..........onPause..........");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(this.getClass().getName(), "..........onResume..........");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(this.getClass().getName(), "..........onStart..........");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(this.getClass().getName(), "..........onStop..........");
    }
}
