package playbacklistener;

/**
 * Progress of the current track, about once a second while it plays (milliseconds).
 */
public interface PlaybackProgressListener {
    void updatePosition(int position, long duration);
}
