/*
 * Binds the OTA service and hands its IOTAManager to the rest of the app through static state.
 * onCreate starts and binds the service. When the connection arrives, the board model name is read
 * into MODEL_NAME, every callback queued by getOTAApi runs once and is dropped, and mOTAListener
 * is registered with the service. Each message the service sends then reaches every NotifyListener
 * in registration order. getOTAApi relies on onCreate having set mContext.
 */
package com.jaldeza.ota.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.jaldeza.ota.api.IOTAManager;
import com.jaldeza.ota.api.LParams;
import com.jaldeza.ota.api.OTAListener;
import com.jaldeza.ota.api.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class OTAApplication extends Application {
	private static final String TAG = "OTAUI-" + OTAApplication.class.getSimpleName();

	private static Context mContext;

	public static Context getOTAAppContext() {
		return mContext;
	}

	public static String MODEL_NAME = null;

	private static final String PACKAGE_OTA = "com.jaldeza.ota";

	private static final String ACTION_OTA_SERVICE = "com.action.jaldeza.ota.service";

	/**
	 * Shared by onCreate and getOTAApi; setPackage is applied before every start and bind, so the
	 * intent names its target package.
	 */
	private static Intent serviceIntent = new Intent(ACTION_OTA_SERVICE);

	private static IOTAManager mOTAApi = null;

	private static List<OTAServiceConnectListener> mConnectedListeners = new ArrayList<OTAServiceConnectListener>();

	private static List<NotifyListener> mNotifyHandleList = new ArrayList<NotifyListener>();

	private static ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			mOTAApi = IOTAManager.Stub.asInterface(iBinder);
			/**获取设备信息*/
			try {
				// A RemoteException here is only logged: MODEL_NAME keeps its earlier value and
				// the queued callbacks still run.
				MODEL_NAME = mOTAApi.getCommon(0).getModelNameByKey(Constant.MODEL_NAME_BOARD, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			if (mConnectedListeners == null || mConnectedListeners.size() <= 0 || mConnectedListeners.isEmpty()) {

			} else {
				synchronized (mConnectedListeners) {
					for (OTAServiceConnectListener connectListener : mConnectedListeners) {

						try {
							connectListener.OnConnected(mOTAApi);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Clearing makes each queued callback fire once, so a later reconnect does not
					// call it again.
					mConnectedListeners.clear();
				}
			}
			try {
				mOTAApi.registerOTAListener(mOTAListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			try {
				mOTAApi.unregisterOTAListener(mOTAListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Nulling the field makes the next getOTAApi call start and bind the service again.
			mOTAApi = null;
		}
	};

	private static OTAListener mOTAListener = new OTAListener.Stub() {
		@Override
		public void notifyMessage(int messageID, int messageType, String command, LParams lParams) throws RemoteException {
			// The lock is held for the whole dispatch, so register and unregister calls from other
			// threads wait until every listener has been called.
			synchronized (mNotifyHandleList) {
				if (mNotifyHandleList == null || mNotifyHandleList.isEmpty() || mNotifyHandleList.size() <= 0) {

				} else {
					for (NotifyListener notifyListener : mNotifyHandleList) {
						try {
							notifyListener.notifyMessage(messageID, messageType, command, lParams);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		if (mOTAApi == null) {
			serviceIntent.setPackage(PACKAGE_OTA);
			startService(serviceIntent);
			bindService(serviceIntent, mConn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * With no binding yet, the callback is queued and a bind is requested, even when the callback
	 * is null; once bound, the callback is called at once on the caller's thread.
	 */
	public static void getOTAApi(OTAServiceConnectListener connectListener) {
		if (mOTAApi == null) {
			if (connectListener != null) {
				synchronized (mConnectedListeners) {
					mConnectedListeners.add(connectListener);
				}
			}
			serviceIntent.setPackage(PACKAGE_OTA);
			mContext.startService(serviceIntent);
			mContext.bindService(serviceIntent, mConn, Context.BIND_AUTO_CREATE);
		} else {
			if (connectListener == null) {

			} else {
				if (connectListener != null) {
					connectListener.OnConnected(mOTAApi);
				}
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		unbindService(mConn);
	}

	public static void registerNotifyListener(NotifyListener notifyListener) {
		synchronized (mNotifyHandleList) {
			// Removing first keeps each listener in the list at most once; registering it again
			// moves it to the end of the dispatch order.
			mNotifyHandleList.remove(notifyListener);
			mNotifyHandleList.add(notifyListener);
		}
	}

	public static void unregisterNotifyListener(NotifyListener notifyListener) {
		synchronized (mNotifyHandleList) {
			mNotifyHandleList.remove(notifyListener);
		}
	}

	public static boolean HAS_DO_MANUAL_UPDATE = false;
}
