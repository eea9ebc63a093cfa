/*
 * Event describing a playback change: the audio item, whether it is playing or removed, and
 * whether the play window should show. When a floating view exists, EventBusSendMsg binds this
 * audio data to it before posting the event non-sticky.
 */
package com.zenrivio.anydroid.eventbus;

import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

public class MusicPlayEventMessage {
    /**
     * Read by EventBusSendMsg and passed to the floating view's bindAudioData.
     */
    private AudioViewData audioViewData;
    private boolean playing;
    private boolean removed;

    private boolean showPlayWindow;

    public AudioViewData getAudioViewData() {
        return audioViewData;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isShowPlayWindow() {
        return showPlayWindow;
    }

    public void setAudioViewData(AudioViewData audioViewData) {
        this.audioViewData = audioViewData;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setShowPlayWindow(boolean showPlayWindow) {
        this.showPlayWindow = showPlayWindow;
    }
}
