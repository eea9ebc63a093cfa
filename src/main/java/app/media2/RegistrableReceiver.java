/*
 * Wraps a broadcast receiver with a registration flag, so subclasses can be registered with a
 * filter and later unregistered without tracking that state themselves.
 */
package app.media2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class RegistrableReceiver extends BroadcastReceiver {

	private boolean registered;
	private boolean ready;

	public RegistrableReceiver() {
		super();
		this.registered = false;
		this.ready = false;
	}

	private void setRegistered(boolean r) {
		this.registered = r;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void register(Context c, IntentFilter f) {
		c.registerReceiver(this, f);
		setRegistered(true);
	}

	/**
	 * Does nothing unless register ran first, which avoids the exception Android throws when
	 * unregistering a receiver that is not registered.
	 */
	public void unregister(Context c) {
		if (isRegistered()) {
			c.unregisterReceiver(this);
			setRegistered(false);
		}
	}

}
