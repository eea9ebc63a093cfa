package playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.MusicPlayEventMessage;
import com.zenrivio.anydroid.viewmodel.manager.AudioPlayItem;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import java.util.ArrayList;
import java.util.List;

import app.media2.MediaButtonReceiver;
import app.music.notification.MusicNotificationManager;
import log.Logger;
import playbacklistener.PlaybackProgressListener;

/**
 * Facade over the one process-wide audio player: every instance shares the same playlist,
 * MediaPlayer and listeners. Play modes (setRuler): 0 repeat all, 1 repeat one, 2 shuffle.
 * Track changes are posted as MusicPlayEventMessage and shown in the music notification; play
 * state 1 = preparing, 4 = playing, 5 = paused, 0 = idle. While a player exists, media buttons go
 * to MediaButtonReceiver. Call from the main thread.
 */
public class AudioPlaybackController {
    private static final String TAG = AudioPlaybackController.class.getName();

    private static MediaPlayer player;
    private static boolean prepared;
    private static List<AudioViewData> playList = new ArrayList<>();
    private static AudioPlayItem order = new AudioPlayItem(playList);
    private static int currentIndex = -1;
    private static int ruler;
    private static final List<PlaybackProgressListener> listeners = new ArrayList<>();
    private static MusicNotificationManager notification;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            for (PlaybackProgressListener listener : new ArrayList<>(listeners)) {
                listener.updatePosition(getPositionNow(), getDurationNow());
            }
            if (isPlayingNow()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setPlayList(List<AudioViewData> list) {
        playList = list;
        order = new AudioPlayItem(list);
        order.setPlayPattern(ruler);
    }

    public List<AudioViewData> getPlayList() {
        return playList;
    }

    public boolean isPlayListEmpty() {
        return playList == null || playList.isEmpty();
    }

    /**
     * -1 when no track is current.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioViewData getCurrentAudio() {
        if (playList == null || currentIndex < 0 || currentIndex >= playList.size()) {
            return null;
        }
        return playList.get(currentIndex);
    }

    /**
     * Index of the track with the same url in the playlist; appended (to a copy of the list) when
     * absent.
     */
    public int getPlayPosition(AudioViewData audio) {
        for (int i = 0; i < playList.size(); i++) {
            if (audio.getUrl().equals(playList.get(i).getUrl())) {
                return i;
            }
        }
        List<AudioViewData> list = new ArrayList<>(playList);
        list.add(audio);
        setPlayList(list);
        return list.size() - 1;
    }

    public void setRuler(int mode) {
        ruler = mode;
        order.setPlayPattern(mode);
    }

    public void playAt(int index) {
        if (playList == null || index < 0 || index >= playList.size()) {
            return;
        }
        setState(0);
        currentIndex = index;
        AudioViewData audio = playList.get(index);
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(mp -> onPrepared());
                player.setOnCompletionListener(mp -> onCompletion());
                player.setOnErrorListener((mp, what, extra) -> onError(what));
                audioManager().registerMediaButtonEventReceiver(mediaButtonReceiver());
            }
            player.reset();
            prepared = false;
            player.setDataSource(audio.getUrl());
            player.prepareAsync();
            setState(1);
        } catch (Exception e) {
            Logger.e(TAG, "play audio ex:" + e.getMessage());
            setState(0);
        }
    }

    public void play(AudioViewData audio) {
        playAt(playList.indexOf(audio));
    }

    public boolean isPlaying() {
        return isPlayingNow();
    }

    public void playOrPause() {
        if (!prepared) {
            playAt(Math.max(currentIndex, 0));
        } else if (player.isPlaying()) {
            pausePlayback();
        } else {
            player.start();
            setState(4);
            handler.post(progressTask);
        }
    }

    public void pausePlayback() {
        if (isPlayingNow()) {
            player.pause();
            setState(5);
        }
    }

    public void next() {
        if (isPlayListEmpty()) {
            return;
        }
        order.setCurrentPos(Math.max(currentIndex, 0));
        playAt(order.next());
    }

    public void previous() {
        if (isPlayListEmpty()) {
            return;
        }
        order.setCurrentPos(Math.max(currentIndex, 0));
        playAt(order.prvious());
    }

    public void stop() {
        if (player != null) {
            player.reset();
        }
        prepared = false;
        setState(0);
    }

    /**
     * Forgets the current track.
     */
    public void reset() {
        currentIndex = -1;
    }

    public void release() {
        stop();
        reset();
        if (notification != null) {
            // The next track builds a new notification.
            notification.cancelNotification();
            notification = null;
        }
        if (player != null) {
            player.release();
            player = null;
            audioManager().unregisterMediaButtonEventReceiver(mediaButtonReceiver());
        }
    }

    public int getDuration() {
        return getDurationNow();
    }

    public int getPosition() {
        return getPositionNow();
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public void addProgressListener(PlaybackProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeProgressListener(PlaybackProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the full player on the current track.
     */
    public void showPlayPage() {
        Context context = MainApplication.getAppContext();
        Intent intent = new Intent();
        intent.setClassName(context, "com.zenrivio.anydroid.view.play.PlayAudioActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void removeTask() {
        release();
    }

    public AudioViewData getCurrent() {
        return getCurrentAudio();
    }

    public void playNext() {
        next();
    }

    public void playPrevious() {
        previous();
    }

    public void togglePlayPause() {
        playOrPause();
    }

    public void stopPlayback() {
        stop();
    }

    public void releasePlayback() {
        release();
    }

    private static boolean isPlayingNow() {
        return player != null && prepared && player.isPlaying();
    }

    private static int getPositionNow() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    private static int getDurationNow() {
        return prepared ? player.getDuration() : 0;
    }

    private void onPrepared() {
        prepared = true;
        player.start();
        setState(4);
        handler.post(progressTask);
    }

    private void onCompletion() {
        if (ruler == 1) {
            playAt(currentIndex);
        } else {
            next();
        }
    }

    private boolean onError(int what) {
        Logger.e(TAG, "media player error:" + what);
        prepared = false;
        setState(0);
        return true;
    }

    /**
     * Sets the play state of the current track and posts it.
     */
    private void setState(int state) {
        AudioViewData audio = getCurrentAudio();
        if (audio == null) {
            return;
        }
        audio.setPlayState(state);
        MusicPlayEventMessage message = new MusicPlayEventMessage();
        message.setAudioViewData(audio);
        message.setPlaying(state == 4);
        EventBusSendMsg.post(message);
        if (state == 1) {
            notification().showNotification(audio);
        }
        notification().onPlayStateChanged(message);
    }

    private static MusicNotificationManager notification() {
        if (notification == null) {
            notification = new MusicNotificationManager();
        }
        return notification;
    }

    private static AudioManager audioManager() {
        return (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static ComponentName mediaButtonReceiver() {
        return new ComponentName(MainApplication.getAppContext(), MediaButtonReceiver.class);
    }
}
