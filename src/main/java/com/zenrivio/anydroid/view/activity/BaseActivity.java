/*
 * Base for the app's activities. onCreate runs AppInitializer's init and setup steps, then
 * initializes the FloatingViewManager singleton. Each lifecycle callback logs its name through
 * Logger, tagged with the concrete subclass. onStart and onStop pass the activity to
 * FloatingViewManager.
 */
package com.zenrivio.anydroid.view.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util2.AppInitializer;

import floating.FloatingViewManager;

import log.Logger;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Calling super first gives AppInitializer a created activity. The subclasses shown call
        // super.onCreate before setContentView, so these steps run before any subclass view
        // exists.
        super.onCreate(savedInstanceState);
        Logger.info(getClass(), "..........onCreate..........");
        AppInitializer.init(this);
        AppInitializer.setup(this);
        FloatingViewManager.getInstance().init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(getClass(), "..........onDestroy..........");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.info(getClass(), "..........onLowMemory..........");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(getClass(), "..........onPause..........");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.info(getClass(), "..........onPostResume..........");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.info(getClass(), "..........onRestart..........");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(getClass(), "..........onResume..........");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(getClass(), "..........onSaveInstanceState..........");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called after super.onStart, so FloatingViewManager receives an already started activity;
        // onStop makes the matching call after super.onStop.
        FloatingViewManager.getInstance().onActivityStart(this);
        Logger.info(getClass(), "..........onStart..........");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatingViewManager.getInstance().onActivityStop(this);
        Logger.info(getClass(), "..........onStop..........");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level from the system is appended after the marker.
        Logger.info(getClass(), "..........onTrimMemory..........>" + level);
    }
}
