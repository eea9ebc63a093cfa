package app.media2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import playback.AudioPlaybackController;

public class MediaButtonReceiver extends BroadcastReceiver {

	private static final String TAG = MediaButtonReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		new StringBuilder().append("onReceive ").append(intent.getAction()).append(" ").append(intent.toString());
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

		final KeyEvent event = (KeyEvent) extras.getParcelable(Intent.EXTRA_KEY_EVENT);
		// Each button press arrives as a down and an up event; acting only on the up event makes a
		// press trigger once. Other key codes, and intents without a key, are ignored.
		if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				new AudioPlaybackController().playOrPause();
				break;
			// Stop also resets controller state, unlike the other keys.
			case KeyEvent.KEYCODE_MEDIA_STOP:
				new AudioPlaybackController().stop();
				new AudioPlaybackController().reset();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				new AudioPlaybackController().previous();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				new AudioPlaybackController().next();
				break;
			}
		}
	}

}
