package playbacklistener;

/**
 * Buttons of AudioControllerView.
 */
public interface AudioControlListener {
    void onPanelOpen();

    void onPlay();

    void onModeChanged(int mode);

    void onPrevious();

    void onNext();
}
