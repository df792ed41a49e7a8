/*
 * Shows the progress of a forced OTA update in a panel that blocks the device's input until a way
 * out is offered. Service callbacks arrive through notifyListener, which turns each one into a
 * Message for mUIHandler. The handler rereads the service's force-update state on every message.
 * When a message does not fit that state, it calls changeForceUpdateState to post the message that
 * does, so the panel follows the service rather than the order of events. initOTAApi sends a Home
 * key press and sets the event limit on connecting, and the handler lifts the limit only once
 * btGotIt is shown.
 */
package com.jaldeza.ota.ui;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldeza.ota.api.ICommon;
import com.jaldeza.ota.api.IDownload;
import com.jaldeza.ota.api.IOTAManager;
import com.jaldeza.ota.api.LParams;
import com.jaldeza.ota.api.constant.Constant;
import com.jaldeza.ota.api.constant.MsgID;

public class OTAFrontForceUpdateView extends LinearLayout {

	private static final String TAG = "OTAFrontForceUpdateView";

	// ui element
	private TextView mDownloadInfoText;
	private SeekBar mOTADownloadProgressBar;
	private TextView mOTADownloadProgressText;

	/**
	 * Passed back to the listener in onDismiss so the host can tell which screen asked to close.
	 */
	private int currentViewId = -1;

	private Button btGotIt;
	private View download_progress_layout;
	private ProgressBar force_update_progressbar;
	// param
	private static int progress = 0;

	public static final int STATE_DOWNLOADING = 1;

	private Context mContext;
	private View rootView = null;

	private IOTAManager otaApi = null;
	private IDownload downloadManager = null;
	private ICommon commonManager = null;

	/**
	 * Created with no Looper argument, so it runs on the thread that built the view;
	 * notifyListener may post from any thread, but every widget change happens here.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// forceUpdateState is refreshed from the service before each message, so every branch
			// below judges by the current state; while commonManager is null or the call fails,
			// the last value stays, which is 0 at first.
			if (commonManager != null) {
				try {
					forceUpdateState = commonManager.getForceUpdateState();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			switch (msg.what) {
			case MsgID.MSG_DOWNLOAD_PROGRESS_UPDATE:// download progress
				if (forceUpdateState == Constant.FORCE_UPDATE_STATE_START
						|| forceUpdateState == STATE_DOWNLOADING) {
					// The percent from msg.arg1 is also kept in the static progress, so a view
					// built later starts at this value and changeForceUpdateState can post it
					// again.
					int tempprogress = msg.arg1;
					mOTADownloadProgressBar.setProgress(tempprogress);
					mOTADownloadProgressText.setText(tempprogress + "%");
					progress = tempprogress;
				} else {
					// In any other state the percent is dropped and the panel is redrawn for the
					// real state; for example, CHECKING leads to MSG_MD5_CHECK_START.
					changeForceUpdateState(forceUpdateState);
				}
				break;
			case MsgID.MSG_DOWNLOAD_FAILED:// error
				String error_info = (String) msg.obj;
				// Missing or empty error text falls back to a fixed message; other text is passed
				// through Util.returnExceptionText before display.
				if (error_info == null || error_info.equals("")) {
					mDownloadInfoText.setText("Error!");
				} else {
					mDownloadInfoText.setText(Util.returnExceptionText(
							getContext(), error_info));
				}
				mDownloadInfoText.setVisibility(View.VISIBLE);
				download_progress_layout.setVisibility(View.GONE);
				btGotIt.setVisibility(View.VISIBLE);
				break;
			// Both completion and the start of the check show the spinner, but only while the
			// service reports CHECKING; a completion found by the constructor takes this path too.
			case MsgID.MSG_DOWNLOAD_COMPLETE:
			case MsgID.MSG_MD5_CHECK_START:
				if (forceUpdateState == Constant.FORCE_UPDATE_STATE_CHECKING) {
					download_progress_layout.setVisibility(View.GONE);
					force_update_progressbar.setVisibility(View.VISIBLE);
					mDownloadInfoText.setText(mContext.getResources().getString(
							R.string.ota_checking));
				} else {
					changeForceUpdateState(forceUpdateState);
				}
				break;
			case MsgID.MSG_DOWNLOAD_NO_SPACE:// not enough space
				mDownloadInfoText.setText(mContext.getResources().getString(
						R.string.sdcard_available_space_not_enough));
				mDownloadInfoText.setVisibility(View.VISIBLE);
				download_progress_layout.setVisibility(View.GONE);
				btGotIt.setVisibility(View.VISIBLE);

				try {
					if (commonManager != null) {
						// The limit is cleared at once, and the closing block below clears it
						// again because btGotIt is now visible.
						commonManager.setLimitAllEventFlag(false);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			case MsgID.MSG_MD5_CHECK_FAILED:// check failed
				// There is no redirect here, so in any state other than these two the failure
				// message is ignored.
				if (forceUpdateState == Constant.FORCE_UPDATE_STATE_CHECKING || forceUpdateState == Constant.FORCE_UPDATE_STATE_CHECK_FAILED) {
					download_progress_layout.setVisibility(View.GONE);
					mDownloadInfoText.setText(mContext.getResources().getString(
							R.string.ota_check_failed));
					force_update_progressbar.setVisibility(View.GONE);
					btGotIt.setVisibility(View.VISIBLE);
				}
				break;
			case MsgID.MSG_MD5_CHECK_SUCCESS:// check succeeded
				// Success is shown only in UPDATEING; the spinner is made INVISIBLE rather than
				// GONE, so it keeps its space in the layout.
				if (forceUpdateState == Constant.FORCE_UPDATE_STATE_UPDATEING) {
					download_progress_layout.setVisibility(View.GONE);
					force_update_progressbar.setVisibility(View.INVISIBLE);
					mDownloadInfoText.setText(mContext.getResources().getString(
							R.string.ota_check_success));
				} else {
					changeForceUpdateState(forceUpdateState);
				}
				break;
			case MsgID.MSG_NETWORK_ON_DISCONNECTED:// network error
				// Network changes matter only while downloading; losing the link hides the
				// progress and shows btGotIt, and regaining it hides the button again, which
				// brings the event limit back below.
				if (forceUpdateState == STATE_DOWNLOADING) {
					mDownloadInfoText.setText(mContext.getResources().getString(
							R.string.network_connect_error));
					mDownloadInfoText.setVisibility(View.VISIBLE);
					download_progress_layout.setVisibility(View.GONE);
					btGotIt.setVisibility(View.VISIBLE);
				}
				break;
			case MsgID.MSG_NETWORK_ON_CONNECTED:
				if (forceUpdateState == STATE_DOWNLOADING) {
					mDownloadInfoText.setText(mContext.getResources()
							.getString(R.string.f_downing));
					mDownloadInfoText.setVisibility(View.VISIBLE);
					download_progress_layout.setVisibility(View.VISIBLE);
					btGotIt.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

			// Events stay limited only while the got-it button, the way out, is hidden.
			try {
				if (commonManager != null) {
					commonManager.setLimitAllEventFlag(btGotIt.getVisibility() != View.VISIBLE);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private OTAUpdateUIListener mOTAUpdateUIListener = null;

	public void setOTAUpdateUIListener(OTAUpdateUIListener l) {
		mOTAUpdateUIListener = l;
	}

	/**
	 * initOTAApi runs before initView. If the package is already downloaded, MSG_DOWNLOAD_COMPLETE
	 * is posted, and the panel goes straight to the check display or to whatever state the service
	 * reports.
	 */
	public OTAFrontForceUpdateView(Context context, int view_id) {
		super(context);
		this.mContext = context;
		this.currentViewId = view_id;
		initOTAApi();
		initView();
		try {
			if (downloadManager != null) {
				if(downloadManager.isDownloadComplete(OTAApplication.MODEL_NAME)){
				  mUIHandler.sendEmptyMessage(MsgID.MSG_DOWNLOAD_COMPLETE);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fields are set in the connection callback; the block after it repeats the same work
	 * whenever otaApi is already set by the time getOTAApi returns.
	 */
	private void initOTAApi() {
		OTAApplication.getOTAApi(new OTAServiceConnectListener() {

			@Override
			public void OnConnected(IOTAManager iOTAManager) {
				otaApi = iOTAManager;
				try {
					downloadManager = otaApi.getDownload(0);
					commonManager = otaApi.getCommon(0);
					try {
						sendKeyEvent(KeyEvent.KEYCODE_HOME);
						commonManager.setLimitAllEventFlag(true);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		});
		if (otaApi != null) {
			try {
				downloadManager = otaApi.getDownload(0);
				commonManager = otaApi.getCommon(0);
				try {
					sendKeyEvent(KeyEvent.KEYCODE_HOME);
					commonManager.setLimitAllEventFlag(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.ota_front_force_update_view, this);

		// define ui Element
		mOTADownloadProgressBar = findViewById(R.id.net_update_seekbar);
		mOTADownloadProgressText = findViewById(R.id.net_update_progress_text);
		mDownloadInfoText = findViewById(R.id.download_info_text);
		download_progress_layout = findViewById(R.id.download_progress_layout);
		force_update_progressbar = findViewById(R.id.force_update_progressbar);

		// The static progress carries over from an earlier instance, so a rebuilt view shows the
		// last known percent instead of 0.
		mOTADownloadProgressBar.setProgress(progress);
		mOTADownloadProgressText.setText(progress + "%");

		btGotIt = findViewById(R.id.bt_gotIt);
		// Stays hidden until an error, low space, network loss or a failed check gives the user a
		// way out.
		btGotIt.setVisibility(View.GONE);
		btGotIt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is unregistered before the host is told to close, so no later
				// message reaches this view; mOTAUpdateUIListener must have been set by then.
				OTAApplication.unregisterNotifyListener(notifyListener);
				mOTAUpdateUIListener.onDismiss(currentViewId, OTAEvent.EVENT_DIALOG_DISMISS);
			}
		});
	}

	/**
	 * Every key event is consumed without calling super, so key presses, Back included, never
	 * reach btGotIt or any other child.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return true;
	}

	/**
	 * Last force-update state read from commonManager; it is 0 until the first successful read.
	 */
	int forceUpdateState = 0;

	NotifyListener notifyListener = new NotifyListener() {

		@Override
		public void notifyMessage(int messageID, int param1, String param2,
				LParams lParams) {
			// Progress carries its percent in arg1 and failure carries its text in obj; the other
			// listed IDs carry no data and are posted empty, and unknown IDs are dropped.
			switch (messageID) {
			case MsgID.MSG_DOWNLOAD_PROGRESS_UPDATE:
				Message msg = new Message();
				msg.what = messageID;
				msg.arg1 = param1;
				mUIHandler.sendMessage(msg);
				break;
			case MsgID.MSG_DOWNLOAD_FAILED:
				Message msg1 = new Message();
				msg1.what = messageID;
				msg1.obj = param2;
				mUIHandler.sendMessage(msg1);
				break;
			case MsgID.MSG_DOWNLOAD_START:
			case MsgID.MSG_DOWNLOAD_STOP:
			case MsgID.MSG_DOWNLOAD_COMPLETE:
			case MsgID.MSG_DOWNLOAD_NO_SPACE:
			case MsgID.MSG_MD5_CHECK_START:
			case MsgID.MSG_MD5_CHECK_FAILED:
			case MsgID.MSG_MD5_CHECK_SUCCESS:
			case MsgID.MSG_NETWORK_ON_DISCONNECTED:
			case MsgID.MSG_NETWORK_ON_CONNECTED:
				mUIHandler.sendEmptyMessage(messageID);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps a service state to the message that draws it; for example, DOWNLOADING posts
	 * MSG_DOWNLOAD_PROGRESS_UPDATE with the stored progress. States without a case post nothing,
	 * so CHECK_FAILED is not redrawn from here.
	 */
	private void changeForceUpdateState(int state) {
		switch (state) {
		case Constant.FORCE_UPDATE_STATE_START:
		case Constant.FORCE_UPDATE_STATE_DOWNLOADING:
			mUIHandler.sendMessage(mUIHandler.obtainMessage(MsgID.MSG_DOWNLOAD_PROGRESS_UPDATE, progress, 0));
			break;
		case Constant.FORCE_UPDATE_STATE_CHECKING:
			mUIHandler.sendEmptyMessage(MsgID.MSG_MD5_CHECK_START);
			break;
		case Constant.FORCE_UPDATE_STATE_UPDATEING:
			mUIHandler.sendEmptyMessage(MsgID.MSG_MD5_CHECK_SUCCESS);
			break;
		default:
			break;
		}
	}

	public interface OnMyDismissListener {
		public void onDismiss();
	}

	/**
	 * Instrumentation.sendKeyDownUpSync must not run on the main thread and blocks until the event
	 * is handled, so it runs on a new thread; any failure is only logged.
	 */
	private void sendKeyEvent(final int keyCode) {
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
