package com.jaldeza.ota.ui;

import com.jaldeza.ota.api.IOTAManager;

public abstract interface OTAServiceConnectListener {
	public abstract void OnConnected(IOTAManager paramIOTAManager);
}
