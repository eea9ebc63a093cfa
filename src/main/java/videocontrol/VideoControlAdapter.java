package videocontrol;

/**
 * VideoControlListener that does nothing; override what you need.
 */
public class VideoControlAdapter implements VideoControlListener {
    @Override
    public void onBack() {
    }

    @Override
    public void onFullscreen() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onError(int status) {
    }
}
