/*
 * Base class for receivers of service messages: each instance adds itself to OTAApplication's
 * shared list when constructed and removes itself in finalize.
 */
package com.jaldeza.ota.ui;

import android.util.Log;

import com.jaldeza.ota.api.LParams;

public abstract class NotifyListener {
	public NotifyListener() {
		Log.d(NotifyListener.class.getSimpleName(), "NotifyListener register");
		OTAApplication.registerNotifyListener(this);
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		Log.d(NotifyListener.class.getSimpleName(), "NotifyListener unregister");
		OTAApplication.unregisterNotifyListener(this);
	}

	/**
	 * Called once for each message that OTAApplication's listener forwards.
	 */
	public abstract void notifyMessage(int messageID, int messageType, String command, LParams lParams);
}
