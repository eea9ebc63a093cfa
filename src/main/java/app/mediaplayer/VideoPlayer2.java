/*
 * Wraps one Android MediaPlayer for video. The caller sets a path, a SurfaceHolder and a
 * PlayerCallback, then calls prepare, which builds a fresh player, hooks its events to the
 * callback and starts asynchronous preparation. An int state field, changed only through setState,
 * tracks the life cycle. Until preparation ends, start, pause and seekTo do nothing and the
 * position and duration getters return fallbacks. Each state change is forwarded to the callback
 * together with a buffering flag. stop releases the player and drops the surface, while reset and
 * reload keep the path and surface so the same media can be prepared again.
 */
package app.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import player.PlayerCallback;

/**
 * Wrapper of MediaPlayer
 */
public class VideoPlayer2 {

    private String dataPath;

    private SurfaceHolder surfaceHolder;

    private MediaPlayer player;

    private PlayerCallback listener;

    // Media player state.
    // -1 error; 0 idle; 1 preparing; 2 prepared; 3 started; 4 paused; 5 completed.
    private int state = 0;

    /**
     * Last percentage reported by the buffering callback; prepare sets it back to 0 before each
     * new load.
     */
    private int bufferPercent;

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Does nothing unless both the path and the surface holder are set. Listeners are attached
     * before prepareAsync so no event of the new player is missed. The state becomes 1 right after
     * that call and moves to 2 when onPrepared fires.
     */
    public void prepare() {
        if (dataPath == null || surfaceHolder == null) {
            return;
        }
        // reset releases any earlier player and clears the field before the new one is built.
        reset();
        player = new MediaPlayer();

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // State 2 is set before the callback runs, so the listener can already call start
                // or seekTo from inside onPrepared.
                setState(2);

                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });

        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(mp, percent);
                }

                bufferPercent = percent;
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion(mp);
                }

                // The listener is told before the state moves to 5, so during onCompletion the
                // state still reads as started. Because isPrepared accepts 5, start can replay
                // afterwards.
                setState(5);
            }
        });

        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    if (
                            what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        listener.onBuffering(true);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        listener.onBuffering(false);
                    }
                }

                // Returning false tells MediaPlayer the info event was not handled here.
                return false;
            }
        });

        // errorListener is a field initializer, so it is already set when prepare runs even though
        // it is declared further down.
        player.setOnErrorListener(errorListener);

        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged(mp, width, height);
                }
            }
        });

        bufferPercent = 0;

        try {
            player.setDataSource(dataPath);
            player.setDisplay(surfaceHolder);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            setState(1);
        } catch (Exception ex) {
            // A failure in any setup call is routed through the same errorListener with
            // MEDIA_ERROR_UNKNOWN and extra 0, so the callback sees it like a player error.
            setState(-1);
            errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Marks the error state and returns true, which tells MediaPlayer the error is handled, so it
     * does not go on to call the completion listener.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            setState(-1);

            if (listener != null) {
                listener.onError(mp, what, extra);
            }

            return true;
        }
    };

    /**
     * Builds a new player from the stored path and surface. After stop the surface is null, so
     * this does nothing until setSurfaceHolder is called again.
     */
    public void reload() {
        prepare();
    }

    /**
     * Acts only in states 2 to 5; a call made while preparing is ignored, not queued.
     */
    public void start() {
        if (isPrepared()) {
            player.start();
            setState(3);
        }
    }

    public void pause() {
        // Requires the player to be actually playing, so a pause in state 2 or 5 leaves the state
        // unchanged.
        if (isPrepared() && player.isPlaying()) {
            player.pause();
            setState(4);
        }
    }

    public void seekTo(int ms) {
        if (isPrepared()) {
            player.seekTo(ms);
        }
    }

    /**
     * Besides releasing the player this clears the surface holder, so prepare needs a new one. If
     * stop throws, release and the field resets are skipped and the error is only printed.
     */
    public void stop() {
        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
                surfaceHolder = null;
                setState(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unlike stop, keeps dataPath and surfaceHolder. With no player it changes nothing, not even
     * the state.
     */
    public void reset() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
            setState(0);
        }
    }

    /**
     * The callback gets onStateChanged first. Then error and idle report buffering off, preparing
     * reports it on and prepared reports it off, while states 3 to 5 leave the flag to the info
     * events.
     */
    private void setState(int state) {
        this.state = state;

        if (listener != null) {
            listener.onStateChanged(state);

            switch (state) {
                case -1:
                case 0:
                    listener.onBuffering(false);
                    break;
                case 1:
                    listener.onBuffering(true);
                    break;
                case 2:
                    listener.onBuffering(false);
                    break;
            }
        }
    }

    public boolean isPlaying() {
        return isPrepared() && player.isPlaying();
    }

    public boolean isPrepared() {
        // True for states 2 through 5 while a player exists.
        return player != null && state != -1 && state != 0 && state != 1;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public int getCurrentPosition() {
        int position = 0;

        if (isPrepared()) {
            position = player.getCurrentPosition();
        }

        return position;
    }

    public int getDuration() {
        // Returns -1 while not prepared, whereas getCurrentPosition returns 0 in that case.
        int duration = -1;

        if (isPrepared()) {
            duration = player.getDuration();
        }

        return duration;
    }

    public int getBufferPercent() {
        // Returns 0 once the player is released, even if a percentage was recorded.
        return player != null ? bufferPercent : 0;
    }

    public String getDataPath() {
        return dataPath;
    }
}
