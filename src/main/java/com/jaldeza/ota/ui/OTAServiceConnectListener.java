/*
 * Callback through which OTAApplication.getOTAApi hands over the connected IOTAManager.
 */
package com.jaldeza.ota.ui;

import com.jaldeza.ota.api.IOTAManager;

public interface OTAServiceConnectListener {
	void OnConnected(IOTAManager otaManager);
}
