/*
 * Hosts one OTA screen at a time in a dialog and moves between screens as they report events. The
 * constructor shows the screen named by view_id. Each screen receives mOTAUpdateUIListener, which
 * turns OK and dismiss events into mOTARefreshHandler messages or a call to dismiss, and the start
 * methods swap the content view. While the dialog is open, OTAEvent.DOWNLOAD_MODE is in front
 * mode; dismiss restores back mode and broadcasts show=false. The front force update screen cannot
 * be left by Back or by dismiss.
 */
package com.jaldeza.ota.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class OTAUpdateMainDialog extends Dialog {

	private static final String LOG = "window";

	public static final String TAG = "OTA-View";

	public static final int VIEW_CHECK_SHOW = 1;// check OTA
	public static final int VIEW_DOWNLOAD_SHOW = 2;// download OTA
	public static final int VIEW_UPDATE_SHOW = 3;// install OTA
	public static final int VIEW_UPDATE_PUSH = 4;// push update OTA
	public static final int VIEW_UPDATE_FRONT_FORCE = 5;// front force update OTA

	private Context mContext = null;
	/**
	 * Records which screen is showing; onBackPressed and dismiss use it to keep the front force
	 * screen open.
	 */
	private int currentViewId = VIEW_CHECK_SHOW;// current view

	private OTACheckResultView mOTACheckResultView = null;
	private OTADownloadStateView mOTADownloadStateView = null;
	private OTAUpdateView mOTAUpdateView = null;
	private OTAUpdatePushView mOTAUpdatePushView = null;
	private OTAFrontForceUpdateView mOTAFrontForceUpdateView=null;

	public OTAUpdateMainDialog(Context context, int view_id) {
		super(context, R.style.Dialog);
		mContext = context;
		currentViewId = view_id;
		// Front mode makes OTAReceiver ignore download-complete broadcasts until dismiss restores
		// back mode.
		OTAEvent.DOWNLOAD_MODE = OTAEvent.EVENT_FRONT_DOWNLOAD_MODE;
		// set push dialog not shown
		SPUtils.putBoolean(context, "push_dialog_show", false);

		// VIEW_UPDATE_SHOW has no branch here; it is reached only through mOTARefreshHandler.
		if (currentViewId == VIEW_CHECK_SHOW) {
			startCheckView();
		} else if (currentViewId == VIEW_UPDATE_PUSH) {
			startPushView();
		}else if(currentViewId==VIEW_UPDATE_FRONT_FORCE){
			startFrontForceUpdateView();
		} else if (currentViewId == VIEW_DOWNLOAD_SHOW) {
			startDownloadView();
		}
	}

	Handler mOTARefreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Screens are swapped by posting rather than by calling, so the swap happens after the
			// calling screen's listener returns; ids other than the three handled only update
			// currentViewId.
			currentViewId = msg.what;
			switch (msg.what) {
			case VIEW_CHECK_SHOW:
				startCheckView();
				break;
			case VIEW_DOWNLOAD_SHOW:
				startDownloadView();
				break;
			case VIEW_UPDATE_SHOW:
				startUpdateView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * new checkview
	 */
	private void startCheckView() {
		// An existing screen is reused; otherwise the other screens are dropped first, so only one
		// is held.
		if (mOTACheckResultView == null) {
			mOTAUpdateView = null;
			mOTADownloadStateView = null;
			mOTAUpdatePushView = null;
			mOTAFrontForceUpdateView=null;
			// Marks a manual update as started, after which OTAReceiver no longer opens push
			// dialogs.
			OTAApplication.HAS_DO_MANUAL_UPDATE = true;
			mOTACheckResultView = new OTACheckResultView(mContext,
					VIEW_CHECK_SHOW);
			mOTACheckResultView.setOTAUpdateUIListener(mOTAUpdateUIListener);
		}
		currentViewId = VIEW_CHECK_SHOW;
		setContentView(mOTACheckResultView);
	}

	/**
	 * new download View
	 */
	private void startDownloadView() {

		if (mOTADownloadStateView == null) {
			mOTACheckResultView = null;
			mOTAUpdateView = null;
			mOTAUpdatePushView = null;
			mOTAFrontForceUpdateView=null;
			mOTADownloadStateView = new OTADownloadStateView(mContext,
					VIEW_DOWNLOAD_SHOW);
			mOTADownloadStateView.setOTAUpdateUIListener(mOTAUpdateUIListener);
		}
		currentViewId = VIEW_DOWNLOAD_SHOW;
		setContentView(mOTADownloadStateView);
	}

	/**
	 * new update View
	 */
	private void startUpdateView() {

		if (mOTAUpdateView == null) {
			mOTADownloadStateView = null;
			mOTACheckResultView = null;
			mOTAUpdatePushView = null;
			mOTAFrontForceUpdateView=null;
			mOTAUpdateView = new OTAUpdateView(mContext, VIEW_UPDATE_SHOW);
			mOTAUpdateView.setOTAUpdateUIListener(mOTAUpdateUIListener);
		}
		currentViewId = VIEW_UPDATE_SHOW;
		setContentView(mOTAUpdateView);
	}

	/**
	 * new push View
	 */
	private void startPushView() {

		if (mOTAUpdatePushView == null) {
			mOTADownloadStateView = null;
			mOTACheckResultView = null;
			mOTAUpdateView = null;
			mOTAFrontForceUpdateView=null;
			mOTAUpdatePushView = new OTAUpdatePushView(mContext, VIEW_UPDATE_PUSH);
			mOTAUpdatePushView.setOTAUpdateUIListener(mOTAUpdateUIListener);
		}
		currentViewId = VIEW_UPDATE_PUSH;
		setContentView(mOTAUpdatePushView);
	}
	
	
	/**
	 * new Front force update View
	 */
	private void startFrontForceUpdateView() {

		if (mOTAFrontForceUpdateView == null) {
			mOTADownloadStateView = null;
			mOTACheckResultView = null;
			mOTAUpdateView = null;
			mOTAUpdatePushView=null;
			mOTAFrontForceUpdateView = new OTAFrontForceUpdateView(mContext, VIEW_UPDATE_FRONT_FORCE);
			mOTAFrontForceUpdateView.setOTAUpdateUIListener(mOTAUpdateUIListener);
		}
		currentViewId = VIEW_UPDATE_FRONT_FORCE;
		setContentView(mOTAFrontForceUpdateView);
	}

	OTAUpdateUIListener mOTAUpdateUIListener = new OTAUpdateUIListener() {

		@Override
		public void onOKPressed(int view_id, int event) {
			// The transitions are check with EVENT_START_DOWNLOAD to download, download with
			// EVENT_DOWNLOAD_COMPLETE to update, and any OK on push to check; all other pairs are
			// ignored.
			switch (view_id) {
			case VIEW_CHECK_SHOW:
				if (event == OTAEvent.EVENT_START_DOWNLOAD) {// download
					mOTARefreshHandler.sendEmptyMessage(VIEW_DOWNLOAD_SHOW);
				}
				break;
			case VIEW_DOWNLOAD_SHOW:
				if (event == OTAEvent.EVENT_DOWNLOAD_COMPLETE) {// show update view
					mOTARefreshHandler.sendEmptyMessage(VIEW_UPDATE_SHOW);
				}
				break;
			case VIEW_UPDATE_PUSH:
				mOTARefreshHandler.sendEmptyMessage(VIEW_CHECK_SHOW);
				break;
			}
		}

		@Override
		public void onDismiss(int view_id, int event) {
			switch (view_id) {
			case VIEW_CHECK_SHOW:
			case VIEW_DOWNLOAD_SHOW:
			case VIEW_UPDATE_SHOW:
			case VIEW_UPDATE_PUSH:
			case VIEW_UPDATE_FRONT_FORCE:
				// For the front force screen, the dismiss call below leaves the dialog open and
				// only resets push_dialog_show.
				if (event == OTAEvent.EVENT_DIALOG_DISMISS) {// dialog closed
					dismiss();
				}
			}
		}

		@Override
		public void onBackPressed(int view_id, int event) {
			switch (view_id) {
			case VIEW_CHECK_SHOW:
			}
		}

		@Override
		public void onCanceledOutside(int view_id, boolean isCancelable) {
			switch (view_id) {
			case VIEW_CHECK_SHOW:
				setCanceledOnTouchOutside(isCancelable);
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Back is swallowed on the front force screen, so that screen cannot be left this way.
		if (currentViewId != VIEW_UPDATE_FRONT_FORCE) {
			Log.v(TAG, "onBackPressed");
			super.onBackPressed();
		}
	}

	@Override
	public void dismiss() {
		// push dialog has dismissed, set push_dialog_show false
		SPUtils.putBoolean(mContext, "push_dialog_show", false);
		// The push_dialog_show reset above runs even when the front force screen keeps the dialog
		// open.
		if (currentViewId != VIEW_UPDATE_FRONT_FORCE) {
			Log.v(TAG, "dismiss");
			// Back mode lets OTAReceiver open a dialog on the next download-complete broadcast.
			OTAEvent.DOWNLOAD_MODE = OTAEvent.EVENT_BACK_DOWNLOAD_MODE;

			final String ACTION_XBH_OTA_VIEW_SHOW = "android.intent.action.XBH_OTA_VIEW_SHOW";
			Intent openUsbData = new Intent(ACTION_XBH_OTA_VIEW_SHOW);
			openUsbData.putExtra("show", false);
			getContext().sendBroadcast(openUsbData);
			Log.d(LOG, "ACTION_XBH_OTA_VIEW_SHOW broadcast has send");

			// A view closed with the dialog, by back for one, receives no more messages.
			if (mOTACheckResultView != null) {
				OTAApplication.unregisterNotifyListener(mOTACheckResultView.notifyListener);
			}
			if (mOTAUpdateView != null) {
				OTAApplication.unregisterNotifyListener(mOTAUpdateView.notifyListener);
			}
			if (mOTAUpdatePushView != null) {
				OTAApplication.unregisterNotifyListener(mOTAUpdatePushView.notifyListener);
			}

			super.dismiss();
		}
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		super.onStop();
	}
}
