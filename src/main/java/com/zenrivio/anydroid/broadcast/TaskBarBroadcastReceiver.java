/*
 * Maps broadcast actions to calls on AudioPlaybackController: show the play page, next track, play
 * or pause, previous track, or remove the playback task. onReceive drops intents with a null or
 * empty action, and dispatchAction then matches the action string exactly, so an unknown action
 * does nothing.
 */
package com.zenrivio.anydroid.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import playback.AudioPlaybackController;

public class TaskBarBroadcastReceiver extends BroadcastReceiver {


    private void dispatchAction(Context context, String action) {

   // A fresh controller is built for each broadcast, so this receiver keeps no state between
   // actions.
   AudioPlaybackController config = new AudioPlaybackController();
        switch (action) {
            case "com.zenrivio.anydroid.broadcast.SHOWPLAYPAGE":
                //跳转播放主页面
                config.showPlayPage();
                break;
            case "com.zenrivio.anydroid.broadcast.NEXTMUSIC":
                //下一曲
                config.playNext();
                break;
            case "com.zenrivio.anydroid.broadcast.PLAYORSTOP":
                //播放或暂停
                config.playOrPause();
                break;
            case "com.zenrivio.anydroid.broadcast.PREMUSIC":
                //上一曲
                config.playPrevious();
                break;
            case "com.zenrivio.anydroid.broadcast.REMOVE":
                //移除音乐任务
                config.removeTask();
                break;

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Needed because a switch on a null String throws NullPointerException.
        if (TextUtils.isEmpty(action))
            return;
        dispatchAction(context, action);
    }
}
