package player;

import android.media.MediaPlayer;

/**
 * Events of VideoPlayer2. State values: -1 error, 0 idle, 1 preparing, 2 prepared, 3 started,
 * 4 paused, 5 completed.
 */
public interface PlayerCallback {
    void onPrepared(MediaPlayer mp);

    void onBufferingUpdate(MediaPlayer mp, int percent);

    void onCompletion(MediaPlayer mp);

    void onVideoSizeChanged(MediaPlayer mp, int width, int height);

    void onError(MediaPlayer mp, int what, int extra);

    default void onBuffering(boolean buffering) {
    }

    default void onStateChanged(int state) {
    }

    default void onPlayingChanged(boolean playing) {
    }

    default void onAudioFocusRequest(int type) {
    }
}
