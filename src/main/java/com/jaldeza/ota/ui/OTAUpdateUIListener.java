/*
 * Callbacks the OTA views use to tell their host, by view id, how a dialog ended.
 */
package com.jaldeza.ota.ui;

/**
 * ota对外界的接口
 */
public interface OTAUpdateUIListener {
    void onOKPressed(int viewId, int operationType);

    void onCanceledOutside(int viewId, boolean isCanceledOutside);

    void onBackPressed(int viewId, int operationType);

    void onDismiss(int viewId, int operationType);
}
