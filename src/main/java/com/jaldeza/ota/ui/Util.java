/*
 * Maps error messages from the update process to user-facing string resources by searching the
 * message for known fragments.
 */
package com.jaldeza.ota.ui;

import android.content.Context;

public class Util {
    public static final String ACTION_XBH_OTA_VIEW_SHOW = "android.intent.action.XBH_OTA_VIEW_SHOW";


    /**
     * Tests run in order and the first fragment found wins; anything unmatched becomes
     * update_download_error. For example, 'java.net.SocketTimeoutException: timeout' yields
     * update_socket_timeout. message must not be null, since contains is called on it directly.
     */
    public static String returnExceptionText(Context mContext, String message) {
        String details = "";
        // Matching is a case-sensitive substring search, so a fragment can appear anywhere in the
        // text, such as inside a wrapped exception's message.
        if (message.contains("SocketTimeoutException")) {
            details = mContext.getString(R.string.update_socket_timeout);
        } else if (message.contains("SocketConnectException")) {
            details = mContext.getString(R.string.update_network_exception);
        } else if (message.contains("HttpTimeException")) {
            details = mContext.getString(R.string.update_socket_timeout);
        } else if (message.contains("Http404NotFoundException")) {
            details = mContext.getString(R.string.update_disconnected_server);
        } else if (message.contains("MalformedJsonException")) {
            details = mContext.getString(R.string.update_disconnected_server);
        } else if (message.contains("no space")) {
            details = mContext.getString(R.string.update_not_enough_space);
        } else if (message.contains("java.net.ConnectException")) {
            details = mContext.getString(R.string.update_network_exception);
        } else if (message.contains("server connect failed")) {
            details = mContext.getString(R.string.update_disconnected_server);
        } else if (message.contains("bad request or invalid hostname")) {
            details = mContext.getString(R.string.update_disconnected_server);
        } else {
            details = mContext.getString(R.string.update_download_error);
        }
        return details;
    }

}
