package videocontrol;

/**
 * What the video controller and its error panel ask of the screen that holds the player.
 */
public interface VideoControlListener {
    void onBack();

    void onFullscreen();

    void onClose();

    /**
     * The error panel's retry, with the status it showed.
     */
    void onError(int status);
}
