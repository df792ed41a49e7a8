/*
 * Shows an OTA download as a progress bar with pause and cancel buttons, driven by a bound OTA
 * service. Service callbacks arrive at notifyListener, which copies the message ID and its payload
 * into mUIHandler. The handler then updates the progress, the pause label, downloadState and the
 * error, network or no-space panels. The view starts invisible and is shown once the constructor
 * or the service connection decides whether to report a finished download or start one.
 * Completion, cancel and got-it unregister notifyListener and report to the OTAUpdateUIListener,
 * which must be set through setOTAUpdateUIListener before any of these fire.
 */
package com.jaldeza.ota.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldeza.ota.api.ICommon;
import com.jaldeza.ota.api.IDownload;
import com.jaldeza.ota.api.IOTAManager;
import com.jaldeza.ota.api.LParams;
import com.jaldeza.ota.api.constant.Constant;
import com.jaldeza.ota.api.constant.MsgID;

public class OTADownloadStateView extends LinearLayout {

    /**
     * Values of downloadState; they decide what a tap on the pause button does.
     */
    public static final int STATE_DOWNLOADING = 1;

    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    private SeekBar mOTADownloadProgressBar;
    private TextView mOTADownloadProgressText;
    private Button mSystemCancelBtn;
    private Button mSystemPauseBtn;
    private TextView mDownloadInfoText;
    private Button bt_gotIt;
    /**
     * Handed back unchanged in every OTAUpdateUIListener callback so the owner can tell which view
     * reported.
     */
    private int currentViewId = -1;
    private LinearLayout llExceptionButton;

    private Button retry_btn = null;

    private View rootView = null;
    private View download_progress_layout;
    private Context mContext;
    private static final String TAG = "OTA-View-download";
    private View download_btns_layout;
    /**
     * Static, so the last percentage outlives the instance: a view built later starts at the value
     * the previous one last received, e.g. 42 shows as 42%.
     */
    private static int progress = 0;
    /**
     * Starts as STATE_STOPPED, in which the pause button does nothing until a start, progress or
     * pause message changes it.
     */
    private int downloadState = STATE_STOPPED;

    /**
     * All three stay null until the service connection callback in initOTAApi fills them.
     */
    private IOTAManager otaApi = null;
    private IDownload downloadManager = null;
    private ICommon commonManager = null;

    public OTADownloadStateView(Context context, int view_id) {
        super(context);
        mContext = context;
        currentViewId = view_id;
        SPUtils.putBoolean(context, "push_dialog_show", false);
    	// initView must run first because startDownload and the completion branch touch rootView
    	// directly; mUIHandler and notifyListener already exist here since field initializers run
    	// before the constructor body, even though they are declared below.
    	initView();
        initOTAApi();

        try {
            // If the service is not bound yet, downloadManager is null here and startDownload only
            // makes the view visible; the complete-or-start decision is then made again in
            // OnConnected.
            if(downloadManager != null && downloadManager.isDownloadComplete(OTAApplication.MODEL_NAME)){
                rootView.setVisibility(View.VISIBLE);
                // Posted rather than handled inline, so the completion callback runs on a later
                // looper pass, after the caller has had the chance to set the listener.
                mUIHandler.sendEmptyMessage(MsgID.MSG_DOWNLOAD_COMPLETE);
            } else {
                startDownload();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // Message codes are the ones delivered by the OTA service through notifyListener
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the view, since the handler has no
            // explicit Looper; IDs with no case here, such as resume, stop and has-space, are
            // dropped.
            switch (msg.what) {
                case MsgID.MSG_DOWNLOAD_START:
                    // Start and progress both mark the download as running, which is what lets a
                    // later pause tap reach pauseDownload.
                    downloadState = STATE_DOWNLOADING;
                    mSystemPauseBtn.setText(mContext.getResources().getString(R.string.pause));
                    break;
                case MsgID.MSG_DOWNLOAD_PROGRESS_UPDATE:
                    downloadState = STATE_DOWNLOADING;
                    // arg1 carries the percentage; storing it in the static field lets the next
                    // view instance start from it.
                    int tempprogress = msg.arg1;
                    mOTADownloadProgressBar.setProgress(tempprogress);
                    mOTADownloadProgressText.setText(tempprogress+"%");
                    progress = tempprogress;
                    break;
                case MsgID.MSG_DOWNLOAD_PAUSE:
                    downloadState = STATE_PAUSED;
                    mSystemPauseBtn.setText(mContext.getResources().getString(R.string.start));
                    break;
                case MsgID.MSG_DOWNLOAD_COMPLETE:
                    // Unregister first so no further service messages reach the view once its
                    // owner reacts to completion.
                    OTAApplication.unregisterNotifyListener(notifyListener);
                    mOTAUpdateUIListener.onOKPressed(currentViewId, OTAEvent.EVENT_DOWNLOAD_COMPLETE);
                    break;
                case MsgID.MSG_DOWNLOAD_FAILED:
                    String error_info = (String)msg.obj;
                    // A null or empty reason falls back to a fixed text; otherwise Util turns the
                    // reason string into display text.
                    if(error_info != null && !error_info.equals("")){
                        mDownloadInfoText.setText(Util.returnExceptionText(getContext(),error_info));
                    }else{
                        mDownloadInfoText.setText("Error!");
                    }
                    // Failure swaps the progress panel for the message plus retry and got-it
                    // buttons; the retry handler reverses exactly these visibility changes.
                    llExceptionButton.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                    mDownloadInfoText.setVisibility(View.VISIBLE);
                    bt_gotIt.setVisibility(View.VISIBLE);
            		download_progress_layout.setVisibility(View.GONE);
            		download_btns_layout.setVisibility(View.GONE);
                    break;
                case MsgID.MSG_NETWORK_ON_DISCONNECTED:
                    mDownloadInfoText.setText(mContext.getResources().getString(R.string.network_connect_error));
                    mDownloadInfoText.setVisibility(View.VISIBLE);
                    bt_gotIt.setVisibility(View.VISIBLE);
                    download_progress_layout.setVisibility(View.GONE);
                    download_btns_layout.setVisibility(View.GONE);
                    // Unlike a failure, no retry button is offered; the progress panel comes back
                    // only with a connected message.
                    llExceptionButton.setVisibility(View.GONE);
                    retry_btn.setVisibility(View.GONE);
                    break;
                case MsgID.MSG_NETWORK_ON_CONNECTED:
                    mDownloadInfoText.setVisibility(View.GONE);
                    bt_gotIt.setVisibility(View.GONE);
                	download_progress_layout.setVisibility(View.VISIBLE);
                	download_btns_layout.setVisibility(View.VISIBLE);
                    llExceptionButton.setVisibility(View.GONE);
                    retry_btn.setVisibility(View.GONE);
                    break;
                // Same layout as the disconnected case, with the storage message instead.
                case MsgID.MSG_DOWNLOAD_NO_SPACE:
                    mDownloadInfoText.setText(mContext.getResources().getString(R.string.sdcard_available_space_not_enough));
                    mDownloadInfoText.setVisibility(View.VISIBLE);
                    bt_gotIt.setVisibility(View.VISIBLE);
                    download_progress_layout.setVisibility(View.GONE);
                    download_btns_layout.setVisibility(View.GONE);
                    llExceptionButton.setVisibility(View.GONE);
                    retry_btn.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Package-visible so owners can unregister it; it only repackages service callbacks into
     * handler messages, so every view change happens on the handler's thread.
     */
    NotifyListener notifyListener = new NotifyListener() {
        @Override
        public void notifyMessage(int messageID, int param1, String param2, LParams lParams) {

            // Only progress needs param1 (as arg1) and only failure needs param2 (as obj); the
            // other listed IDs are forwarded with no payload, and unlisted IDs are ignored.
            if(messageID == MsgID.MSG_DOWNLOAD_PROGRESS_UPDATE){
                Message msg = new Message();
                msg.what = messageID;
                msg.arg1 = param1;
                mUIHandler.sendMessage(msg);
            }else if(messageID == MsgID.MSG_DOWNLOAD_PAUSE){
                mUIHandler.sendEmptyMessage(messageID);
            }else if(messageID == MsgID.MSG_DOWNLOAD_RESUME){
                mUIHandler.sendEmptyMessage(messageID);
            }else if(messageID == MsgID.MSG_DOWNLOAD_STOP){
                mUIHandler.sendEmptyMessage(messageID);
            }else if(messageID == MsgID.MSG_DOWNLOAD_HAS_SPACE){
                mUIHandler.sendEmptyMessage(messageID);
            }else if(messageID == MsgID.MSG_DOWNLOAD_NO_SPACE){
                mUIHandler.sendEmptyMessage(messageID);
            }else if(messageID == MsgID.MSG_DOWNLOAD_START){
                mUIHandler.sendEmptyMessage(messageID);
            }else if(messageID == MsgID.MSG_DOWNLOAD_COMPLETE){
                mUIHandler.sendEmptyMessage(messageID);
            }else if(messageID == MsgID.MSG_DOWNLOAD_FAILED){
                Message msg = new Message();
                msg.what = messageID;
                msg.obj = param2;
                mUIHandler.sendMessage(msg);
            } else if(messageID == MsgID.MSG_NETWORK_ON_DISCONNECTED){
                mUIHandler.sendEmptyMessage(messageID);
            } else if(messageID == MsgID.MSG_NETWORK_ON_CONNECTED){
                mUIHandler.sendEmptyMessage(messageID);
            }
        }
    };

    // Back key: stop listening; a running download goes on in the background
    @Override
    public boolean dispatchKeyEvent(KeyEvent dispatchKey) {
        // Only the key-down of back is acted on, so one press unregisters once; the event still
        // goes to super and is not consumed here.
        if (dispatchKey.getKeyCode() == KeyEvent.KEYCODE_BACK && dispatchKey.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                OTAApplication.unregisterNotifyListener(notifyListener);
                // The state query and the toast's string lookup can each throw; both are caught so
                // the key still reaches super.
                if(downloadManager != null && downloadManager.getDownloadState(OTAApplication.MODEL_NAME) == Constant.DOWNLOAD_STATE_DOWNLOADING){
                    Toast.makeText(mContext, R.string.downloading_background, Toast.LENGTH_SHORT).show();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return super.dispatchKeyEvent(dispatchKey);
    }

    private void initOTAApi() {
        // The callback fetches the download and common managers at index 0, then makes the same
        // complete-or-start choice as the constructor.
        OTAApplication.getOTAApi(new OTAServiceConnectListener() {
            @Override
            public void OnConnected(IOTAManager otaApi) {
                OTADownloadStateView.this.otaApi = otaApi;
                try {
                    downloadManager = OTADownloadStateView.this.otaApi.getDownload(0);
                    commonManager = OTADownloadStateView.this.otaApi.getCommon(0);

                    if(downloadManager != null && downloadManager.isDownloadComplete(OTAApplication.MODEL_NAME)){
                        rootView.setVisibility(View.VISIBLE);
                        mUIHandler.sendEmptyMessage(MsgID.MSG_DOWNLOAD_COMPLETE);
                    } else {
                        startDownload();
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        });

        // otaApi is only assigned inside OnConnected, so this branch runs only if the callback
        // fired before getOTAApi returned.
        if (otaApi != null) {
            try {
                downloadManager = otaApi.getDownload(0);
                commonManager = otaApi.getCommon(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

	private void initView() {
    	// With this as root the layout is attached to the view and inflate returns this view
    	// itself, so rootView visibility shows or hides the whole view.
    	rootView =  LayoutInflater.from(mContext).inflate(R.layout.ota_download_state_view,this);
    	mOTADownloadProgressBar = findViewById(R.id.net_update_seekbar);
        mOTADownloadProgressText = findViewById(R.id.net_update_progress_text);
        mDownloadInfoText = findViewById(R.id.download_info_text);

        bt_gotIt = findViewById(R.id.bt_gotIt);

        download_progress_layout = findViewById(R.id.download_progress_layout);
        download_btns_layout = findViewById(R.id.download_btns_layout);

        llExceptionButton = findViewById(R.id.ll_exceptionButton);
        retry_btn = findViewById(R.id.retry_btn);
        retry_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restores the panels hidden by a failure before asking the service to start
                // again.
                try {
                    llExceptionButton.setVisibility(View.GONE);
                    retry_btn.setVisibility(View.GONE);
                    mDownloadInfoText.setVisibility(View.GONE);
                    bt_gotIt.setVisibility(View.GONE);
                    download_progress_layout.setVisibility(View.VISIBLE);
                    download_btns_layout.setVisibility(View.VISIBLE);
                    downloadManager.startDownload(OTAApplication.MODEL_NAME);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

         mSystemCancelBtn = findViewById(R.id.net_update_cancel_btn);
         mSystemCancelBtn.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Cancel only unregisters and reports a dismiss; no stop call is made, so a
                 // running download keeps going, which the toast announces.
                 OTAApplication.unregisterNotifyListener(notifyListener);
                 mOTAUpdateUIListener.onDismiss(currentViewId, OTAEvent.EVENT_DIALOG_DISMISS);

                 try {
                     if (downloadManager != null && downloadManager.getDownloadState(OTAApplication.MODEL_NAME) == Constant.DOWNLOAD_STATE_DOWNLOADING) {
                         Toast.makeText(mContext, R.string.downloading_background, Toast.LENGTH_SHORT).show();
                     }
                 } catch (RemoteException e) {
                     e.printStackTrace();
                 } catch (Resources.NotFoundException e) {
                     e.printStackTrace();
                 }
             }
         });

        mSystemPauseBtn = findViewById(R.id.net_update_pause_btn);
        mSystemPauseBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Labels are not toggled here; they change when the service answers with message 1
                // or 3. In STATE_STOPPED a tap does nothing.
                if(downloadState == STATE_DOWNLOADING){
                    //执行暂停操作
                    if (downloadManager != null) {
                        try {
                            downloadManager.pauseDownload(OTAApplication.MODEL_NAME);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(downloadState == STATE_PAUSED){
                    //执行继续下载
                    if (downloadManager != null) {
                        try {
                            downloadManager.resumeDownload(OTAApplication.MODEL_NAME);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        // Got-it is the way out of the error, network and no-space panels; it detaches and
        // dismisses like cancel, without the state check.
        bt_gotIt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                OTAApplication.unregisterNotifyListener(notifyListener);
                mOTAUpdateUIListener.onDismiss(currentViewId, OTAEvent.EVENT_DIALOG_DISMISS);
            }
        });

        // Restore the last known percentage shared through the static field.
        mOTADownloadProgressBar.setProgress(progress);
        mOTADownloadProgressText.setText(progress+"%");
        // Focus starts on cancel so key navigation lands there first.
        mSystemCancelBtn.requestFocus();
        //确保第一次进入的时候不显示弹框
        rootView.setVisibility(View.INVISIBLE);
	}
    
    /**
     * 开始下载
     */
    private void startDownload(){
        // Shown first, even when the service is not bound and nothing else happens.
        rootView.setVisibility(View.VISIBLE);
        if(otaApi != null){

            // Defaults to connected, so without a common manager the download is attempted anyway.
            boolean isConnect = true;
            try {
                if(commonManager != null){
                    isConnect = commonManager.isConnectInternet();
                }

                if(isConnect){
                    // A paused download is not restarted: posting the pause message sets
                    // downloadState and the start label, leaving resume to the pause button.
                    if(downloadManager.getDownloadState(OTAApplication.MODEL_NAME) == Constant.DOWNLOAD_STATE_PAUSE){
                        mUIHandler.sendEmptyMessage(MsgID.MSG_DOWNLOAD_PAUSE);
                    }else{
                        downloadManager.startDownload(OTAApplication.MODEL_NAME);
                    }
                }else{
                    // A local message reuses the service's disconnected handling to show the
                    // network error panel.
                    mUIHandler.sendEmptyMessage(MsgID.MSG_NETWORK_ON_DISCONNECTED);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }
	
	public interface OnMyDismissListener{
		public void onDismiss();
	}

    /**
     * Null until setOTAUpdateUIListener is called; completion, cancel and got-it call it without a
     * check.
     */
    private OTAUpdateUIListener mOTAUpdateUIListener = null;

    public void setOTAUpdateUIListener(OTAUpdateUIListener otaUpdateUIListener) {
        this.mOTAUpdateUIListener = otaUpdateUIListener;
    }

}
