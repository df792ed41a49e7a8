/*
 * Listens for three OTA broadcasts and opens the matching screen: the download dialog after a
 * background download completes, the force-update activity, or the push dialog unless a manual
 * update has started. Both dialogs share mOTAUpdateMainView, so a receiver instance has at most
 * one open at a time. Its dismiss listener clears the field so the next one can open.
 */
package com.jaldeza.ota.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class OTAReceiver extends BroadcastReceiver {

	private static final String LOG = "window";

	private static final String TAG = OTAReceiver.class.getSimpleName();

	private OTAUpdateMainDialog mOTAUpdateMainView = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// A null or empty action is ignored, as is any action not listed here.
		if (action != null && !action.equals("")) {
			if (action.equals("android.ota.download.complete")) {// download complete
				// The dialog opens only in background mode; OTAUpdateMainDialog switches to front
				// mode while shown and back on dismiss, so a completion that arrives while a
				// dialog is open is ignored.
				if (OTAEvent.DOWNLOAD_MODE == OTAEvent.EVENT_BACK_DOWNLOAD_MODE) {
					startDownloadDialog(context);
				}
			} else if (action.equals("android.ota.forceupdate.start")) {// start update
				startFrontForceUpdateDialog(context);
			} else if (action.equals("android.ota.push.update")) {// push dialog
				if (!OTAApplication.HAS_DO_MANUAL_UPDATE) {
					startPushDialog(context);
				}
			}
		}
	}

	private void startDownloadDialog(Context context) {

		if (mOTAUpdateMainView == null) {
			mOTAUpdateMainView = new OTAUpdateMainDialog(context,
					OTAUpdateMainDialog.VIEW_DOWNLOAD_SHOW);
			mOTAUpdateMainView.setCanceledOnTouchOutside(false);
			mOTAUpdateMainView
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							mOTAUpdateMainView = null;
						}
					});
			Window window = mOTAUpdateMainView.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// TYPE_SYSTEM_ALERT lets the dialog open from the receiver's context with no activity
			// behind it; the height is a fixed 600 pixels and FLAG_DIM_BEHIND dims the screen
			// behind by 0.6.
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = 600;
			lp.alpha = 1.0f;
			lp.dimAmount = 0.6f;
			window.setAttributes(lp);
			window.setGravity(Gravity.CENTER);
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mOTAUpdateMainView.show();

			final String ACTION_XBH_OTA_VIEW_SHOW = "android.intent.action.XBH_OTA_VIEW_SHOW";
			// Broadcasts show=true when the dialog appears; OTAUpdateMainDialog.dismiss sends
			// show=false.
			Intent closeUsbData = new Intent(ACTION_XBH_OTA_VIEW_SHOW);
			closeUsbData.putExtra("show", true);
			context.sendBroadcast(closeUsbData);
			Log.d(LOG, "ACTION_XBH_OTA_VIEW_SHOW broadcast has send");
		}
	}

	private void startFrontForceUpdateDialog(Context context) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context, which
		// is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, OTAForceUpdateActivity.class);
		context.startActivity(intent);
	}

	private void startPushDialog(Context context) {
		// An open dialog takes precedence; HAS_DO_MANUAL_UPDATE is checked again because
		// startCheckView in the dialog sets it, after which pushes are dropped.
		if (mOTAUpdateMainView == null) {
			// push dialog not shown,start pushdialog
			if (!OTAApplication.HAS_DO_MANUAL_UPDATE) {
				mOTAUpdateMainView = new OTAUpdateMainDialog(context,
						OTAUpdateMainDialog.VIEW_UPDATE_PUSH);
				mOTAUpdateMainView.setCanceledOnTouchOutside(false);
				mOTAUpdateMainView
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								mOTAUpdateMainView = null;
							}
						});
				Window window = mOTAUpdateMainView.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.height = 600;
				lp.alpha = 1.0f;
				lp.dimAmount = 0.6f;
				window.setAttributes(lp);
				window.setGravity(Gravity.CENTER);
				window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mOTAUpdateMainView.show();

				final String ACTION_XBH_OTA_VIEW_SHOW = "android.intent.action.XBH_OTA_VIEW_SHOW";
				Intent closeUsbData = new Intent(ACTION_XBH_OTA_VIEW_SHOW);
				closeUsbData.putExtra("show", true);
				context.sendBroadcast(closeUsbData);
				Log.d(LOG, "ACTION_XBH_OTA_VIEW_SHOW broadcast has send");
			}
		}
	}
}
