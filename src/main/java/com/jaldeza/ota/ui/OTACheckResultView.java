/*
 * Shows the result of an over-the-air update check as one LinearLayout that switches between four
 * states: checking, up to date, new version available and no network. Construction connects to the
 * OTA service, inflates the layout in the checking state and arms a 25-second fallback that shows
 * the up-to-date state unless a result or a connection error cancels it first. The check runs from
 * startCheckOTAService through MSG_START_PARSE to the service's parser. Results return through
 * notifyListener, which turns service messages into commonHandler messages so result-driven screen
 * changes run on the handler's thread. Confirming, or finding a download already under way,
 * detaches notifyListener and asks the host, through OTAUpdateUIListener, to open the download
 * screen; cancelling asks the host to dismiss this view.
 */
package com.jaldeza.ota.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldeza.ota.api.ICommon;
import com.jaldeza.ota.api.IDownload;
import com.jaldeza.ota.api.IOTAManager;
import com.jaldeza.ota.api.IParse;
import com.jaldeza.ota.api.LParams;
import com.jaldeza.ota.api.constant.Constant;
import com.jaldeza.ota.api.constant.MsgID;

public class OTACheckResultView extends LinearLayout{
    public static final String TAG = "OTA-View-check";

    /**
     * Identifier handed back unchanged in every OTAUpdateUIListener callback, so the host can tell
     * which of its views raised the event.
     */
    private int currentViewId = -1;

    private Context mContext;

    /**
     * Handler message codes, local to this view; they are separate from the service's MsgID values
     * that notifyListener translates into them.
     */
    private static final int MSG_REINIT_OTA = 10;
    private static final int MSG_PARSE_SUCCESS = 11;
    private static final int MSG_NO_NEW_VERSION = 12;
    private static final int MSG_NO_CONNECT = 13;
    private static final int MSG_START_PARSE = 14;
    private static final int VIEW_ID_CHECKING = 1;
    private static final int VIEW_ID_NO_NEW_VERSION = 2;
    private static final int VIEW_ID_HAS_NEW_VERSION = 3;
    private static final int VIEW_ID_NO_CONNECT = 4;
    /**
     * Delay in milliseconds before the fallback MSG_NO_NEW_VERSION fires; every path that reports
     * a connection error removes it first so the error screen is not overwritten.
     */
    private static final int CHECK_TIME_OUT = 25000;

    private TextView update_remind_info_txt = null;
    private TextView update_detail_info_txt = null;
    private LinearLayout update_detail_info_layout = null;

    private Button update_confirm_btn = null;
    private Button update_cancel_btn = null;
    private ProgressBar update_checking_progressbar = null;

    private IOTAManager otaApi = null;
    private IParse parseManager = null;
    private IDownload downloadManager = null;
    private ICommon commonManager = null;
    /**
     * Last answer from commonManager.isConnectInternet(); it is only written and read inside
     * startCheckOTAService.
     */
    private boolean isConnectInternet = false;
    /**
     * Counts how many of the two buttons have reported their measured width in the current round
     * of setButtonWidth; it goes back to 0 once both have reported.
     */
    private int measuredButtonSize = 0;
    /**
     * Widest measured button width in the current round; it is not reset after a round, so a later
     * round starts from the width applied last time.
     */
    int maxButtonWidth = 0;
    /**
     * Created without a Looper argument, so it handles messages on the looper of the thread that
     * builds the view, and every widget update below runs there.
     */
    Handler commonHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 重新初始化OTAApi
                case MSG_REINIT_OTA:
                    if(otaApi != null) {
                        try {
                            parseManager = otaApi.getParse(0);
                            downloadManager = otaApi.getDownload(0);
                            commonManager = otaApi.getCommon(0);
                            startCheckOTAService();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            commonHandler.removeMessages(MSG_NO_NEW_VERSION);
                            commonHandler.sendEmptyMessage(MSG_NO_CONNECT);
                        }
                    }else{
                        Log.d(TAG, "Connect OTA Service failed.");
                    }
                    break;
                // Sent by notifyListener when the service reports a finished parse.
                case MSG_PARSE_SUCCESS:
                    if(otaApi != null) {
                        // Managers may still be missing if the service connected after
                        // construction and MSG_REINIT_OTA has not run yet, so they are fetched
                        // here; commonManager is not needed on this path.
                        if(parseManager == null) {
                            try {
                                parseManager = otaApi.getParse(0);
                                downloadManager = otaApi.getDownload(0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                commonHandler.removeMessages(MSG_NO_NEW_VERSION);
                                commonHandler.sendEmptyMessage(MSG_NO_CONNECT);
                                break;
                            }
                        }
                        // A result has arrived, so the 25-second fallback is cancelled before one
                        // of the result screens is chosen.
                        commonHandler.removeMessages(MSG_NO_NEW_VERSION);
                        try{
                            int updateType = parseManager.getUpdateType(OTAApplication.MODEL_NAME);
                            // Only manual and push update types go on to check the download state
                            // and version; any other type is shown as up to date.
                            if (updateType == Constant.UPDATE_TYPE_MANUAL || updateType == Constant.UPDATE_TYPE_PUSH) {
                                int state = downloadManager.getDownloadState(OTAApplication.MODEL_NAME);
                                Log.d(TAG, "state: " + state);
                                // A non-zero download state hands over to the download screen,
                                // and this view is not refreshed after the hand-off.
                                if (state != Constant.DOWNLOAD_STATE_INITIAL) {
                                    startDownloadShow();
                                    break;
                                }
                                Log.d(TAG, "hasNewVersion: " + parseManager.hasNewVersion(OTAApplication.MODEL_NAME));
                                if (parseManager.hasNewVersion(OTAApplication.MODEL_NAME)) {
                                    String describe = parseManager.getDescribe(OTAApplication.MODEL_NAME);
                                    refreshViewById(VIEW_ID_HAS_NEW_VERSION, describe);
                                } else {
                                    commonHandler.sendEmptyMessage(MSG_NO_NEW_VERSION);
                                }
                            }else{
                                commonHandler.sendEmptyMessage(MSG_NO_NEW_VERSION);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            commonHandler.sendEmptyMessage(MSG_NO_CONNECT);
                        }
                    }
                    break;
                case MSG_NO_NEW_VERSION:
                    refreshViewById(VIEW_ID_NO_NEW_VERSION, null);
                    break;
                case MSG_NO_CONNECT:
                    refreshViewById(VIEW_ID_NO_CONNECT, null);
                    break;
                // If parseManager is still null nothing is started, and the screen changes only
                // when the fallback timeout fires or MSG_REINIT_OTA retries.
                case MSG_START_PARSE:
                    try {
                        if(parseManager != null){
                            // The parse runs in the service; its outcome comes back through
                            // notifyListener, not as a return value.
                            parseManager.startParse(false);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        commonHandler.removeMessages(MSG_NO_NEW_VERSION);
                        commonHandler.sendEmptyMessage(MSG_NO_CONNECT);
                    }
                    break;
            }
        }
    };

    /**
     * Inflating the layout must come before any handler message is handled, because
     * refreshViewById touches the inflated widgets.
     */
    public OTACheckResultView(Context context, int view_id){
        super(context);
        mContext = context;
        currentViewId = view_id;
        initOTAApi();
        initView();
        // otaApi is non-null here only if the connection callback has already run by the time
        // getOTAApi returns; otherwise the check starts later from MSG_REINIT_OTA.
        if(otaApi != null){
            startCheckOTAService();
        }
        commonHandler.sendEmptyMessageDelayed(MSG_NO_NEW_VERSION, CHECK_TIME_OUT);
    }

    /**
     * Asks OTAApplication for the service, then fetches the parse, download and common managers
     * with index 0 if the API is already available; a RemoteException leaves them null, so later
     * steps are skipped or retried on MSG_REINIT_OTA.
     */
    private void initOTAApi(){
        OTAApplication.getOTAApi(new OTAServiceConnectListener(){

            @Override
            public void OnConnected(IOTAManager api) {
                otaApi = api;
                commonHandler.sendEmptyMessageDelayed(MSG_REINIT_OTA, 1000);
            }

        });

        if (otaApi != null) {
            try {
                parseManager = otaApi.getParse(0);
                downloadManager = otaApi.getDownload(0);
                commonManager = otaApi.getCommon(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the widgets, hooks up the two buttons and starts in the checking state with only the
     * progress bar visible.
     */
    private void initView(){
        View parent = LayoutInflater.from(mContext).inflate(R.layout.ota_check_version_view, this);
        update_checking_progressbar = parent.findViewById(R.id.update_checking_progressbar);
        update_detail_info_layout = parent.findViewById(R.id.update_detail_info_layout);
        update_remind_info_txt = parent.findViewById(R.id.update_remind_info_txt);
        update_detail_info_txt = parent.findViewById(R.id.update_detail_info_txt);
        update_confirm_btn = parent.findViewById(R.id.update_confirm_btn);
        update_cancel_btn = parent.findViewById(R.id.update_cancel_btn);

        requestButtonLayout();

        update_confirm_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownloadShow();
            }
        });

        // Cancel detaches notifyListener and hands the dismissal to the host with
        // EVENT_DIALOG_DISMISS; without a host listener the view stays on screen.
        update_cancel_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OTAApplication.unregisterNotifyListener(notifyListener);
                if(mOTAUpdateUIListener != null){
                    mOTAUpdateUIListener.onDismiss(currentViewId, OTAEvent.EVENT_DIALOG_DISMISS);
                }
            }
        });

        refreshViewById(VIEW_ID_CHECKING, null);

    }

    /**
     * Each listener removes itself on its first layout pass, so each button reports its width once
     * per call; both reports are needed before setButtonWidth resizes anything.
     */
    private void requestButtonLayout(){
        update_confirm_btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                update_confirm_btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.d(TAG, "update_confirm_btn: "+update_confirm_btn.getMeasuredWidth());
                setButtonWidth(1, update_confirm_btn.getMeasuredWidth());
            }
        });

        update_cancel_btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                update_cancel_btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.d(TAG, "update_cancel_btn: "+update_cancel_btn.getMeasuredWidth());
                setButtonWidth(2, update_cancel_btn.getMeasuredWidth());
            }
        });
    }

    /**
     * Gives both buttons one common width once both have reported: the larger measured width plus
     * 10 px if it exceeds the dialog_button_width dimension, otherwise that dimension. For
     * example, with confirm 180, cancel 220 and a dimension of 200, both become 230; with both at
     * 150, both become 200.
     */
    private void setButtonWidth(int measuredButtonIndex, int measuredWidth){
        int positiveButtonWidth = 0, negativeButtonWidth = 0;
        if(measuredButtonIndex == 1){
            positiveButtonWidth = measuredWidth;
        }else if(measuredButtonIndex == 2){
            negativeButtonWidth = measuredWidth;
        }

        if(measuredButtonSize <= 1) {
            if(measuredButtonIndex == 1){
                if(maxButtonWidth <= positiveButtonWidth){
                    maxButtonWidth = positiveButtonWidth;
                }
            }
            if(measuredButtonIndex == 2){
                if(maxButtonWidth <= negativeButtonWidth){
                    maxButtonWidth = negativeButtonWidth;
                }
            }
            measuredButtonSize++;
        }
        if(measuredButtonSize >= 2){
            measuredButtonSize = 0;

            if(maxButtonWidth > getResources().getDimensionPixelSize(R.dimen.dialog_button_width)){
                maxButtonWidth = maxButtonWidth +10;
            }else
                maxButtonWidth = getResources().getDimensionPixelSize(R.dimen.dialog_button_width);

            // The cast to LinearLayout.LayoutParams assumes the buttons sit directly inside a
            // LinearLayout in the inflated layout.
            LayoutParams update_confirm_btnLayoutParams = (LayoutParams)update_confirm_btn.getLayoutParams();
            update_confirm_btnLayoutParams.width = maxButtonWidth;
            update_confirm_btn.setLayoutParams(update_confirm_btnLayoutParams);

            LayoutParams update_cancel_btnLayoutParams = (LayoutParams)update_cancel_btn.getLayoutParams();
            update_cancel_btnLayoutParams.width = maxButtonWidth;
            update_cancel_btn.setLayoutParams(update_cancel_btnLayoutParams);
            Log.d(TAG, "maxButtonWidth is : "+maxButtonWidth);
        }
    }

    /**
     * A missing network or a remote failure goes straight to the no-connection screen and cancels
     * the fallback; otherwise the parse is started through the handler.
     */
    private void startCheckOTAService(){
        try {
            isConnectInternet = commonManager.isConnectInternet();
            if (isConnectInternet) {
                commonHandler.sendEmptyMessage(MSG_START_PARSE);
            }else {
                commonHandler.removeMessages(MSG_NO_NEW_VERSION);
                commonHandler.sendEmptyMessage(MSG_NO_CONNECT);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            commonHandler.removeMessages(MSG_NO_NEW_VERSION);
            commonHandler.sendEmptyMessage(MSG_NO_CONNECT);
        }
    }

    /**
     * Switches the visible state; text is used only by VIEW_ID_HAS_NEW_VERSION, and unknown ids
     * change nothing.
     */
    private void refreshViewById(int view_id, String text){
        switch(view_id){
        case VIEW_ID_CHECKING:
            update_remind_info_txt.setVisibility(View.GONE);
            update_confirm_btn.setVisibility(View.GONE);
            update_cancel_btn.setVisibility(View.GONE);
            update_detail_info_layout.setVisibility(View.GONE);
            update_checking_progressbar.setVisibility(View.VISIBLE);
            break;
        case VIEW_ID_NO_NEW_VERSION:
            update_remind_info_txt.setText(mContext.getResources().getString(R.string.software_newest));
            update_detail_info_layout.setVisibility(View.GONE);
            update_remind_info_txt.setVisibility(View.VISIBLE);
            update_confirm_btn.setVisibility(View.GONE);
            update_cancel_btn.setVisibility(View.GONE);
            update_checking_progressbar.setVisibility(View.GONE);
            break;
        case VIEW_ID_HAS_NEW_VERSION:
            // When SPUtils reports push_dialog_show as true (false by default), the
            // available-update screen is skipped and the host is sent straight to the download
            // screen.
            if(SPUtils.getBoolean(mContext, "push_dialog_show", false)){
                startDownloadShow();
            }else{
                if(text != null && !text.equals("")){
                    // Splits the description on underscores and ends each part with CRLF, so "a_b"
                    // becomes "a\r\nb\r\n"; a null or empty description hides the detail area.
                    String [] strings = text.split("_");
                    String des = "";
                    for(int i = 0; i < strings.length; i++){
                        des = des + strings[i] + "\r\n";
                    }
                    update_detail_info_txt.setText(des);
                    update_detail_info_layout.setVisibility(View.VISIBLE);
                }else{
                    update_detail_info_layout.setVisibility(View.GONE);
                }
                update_remind_info_txt.setVisibility(View.GONE);
                update_confirm_btn.setVisibility(View.VISIBLE);
                update_cancel_btn.setVisibility(View.VISIBLE);
                // The buttons were hidden until now, so they are measured again to give them a
                // common width.
                requestButtonLayout();
                update_checking_progressbar.setVisibility(View.GONE);
                update_confirm_btn.requestFocus();
            }
            break;
        case VIEW_ID_NO_CONNECT:
            update_remind_info_txt.setText(mContext.getResources().getString(R.string.network_connect_error));
            update_detail_info_layout.setVisibility(View.GONE);
            update_remind_info_txt.setVisibility(View.VISIBLE);
            update_confirm_btn.setVisibility(View.GONE);
            update_cancel_btn.setVisibility(View.GONE);
            update_checking_progressbar.setVisibility(View.GONE);
            // The host is told through onCanceledOutside with true each time this screen is shown.
            if(mOTAUpdateUIListener != null){
                mOTAUpdateUIListener.onCanceledOutside(currentViewId, true);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Detaches notifyListener from OTAApplication before handing over, then asks the host to start
     * the download with EVENT_START_DOWNLOAD.
     */
    private void startDownloadShow(){
        OTAApplication.unregisterNotifyListener(notifyListener);
        if(mOTAUpdateUIListener != null){
            mOTAUpdateUIListener.onOKPressed(currentViewId, OTAEvent.EVENT_START_DOWNLOAD);
        }
    };

    /**
     * Turns service notifications into handler messages so the UI changes run on commonHandler's
     * thread; parse failures with other statuses are ignored and left to the fallback timeout.
     */
    NotifyListener notifyListener = new NotifyListener() {
        @Override
        public void notifyMessage(int messageID, int status, String name,
                LParams params) {
            if(messageID == MsgID.MSG_PARSE_SUCCESS){
                commonHandler.sendEmptyMessage(MSG_PARSE_SUCCESS);
            }else if(messageID == MsgID.MSG_PARSE_FAILED){
                if(status == Constant.PARSE_RESULT_NO_CONNECT)
                {
                    commonHandler.removeMessages(MSG_NO_NEW_VERSION);
                    commonHandler.sendEmptyMessage(MSG_NO_CONNECT);
                }else if(status == Constant.PARSE_RESULT_NO_DATA){
                    // Unlike the no-connection path, this does not remove the pending fallback,
                    // which later shows the same up-to-date screen again.
                    commonHandler.sendEmptyMessage(MSG_NO_NEW_VERSION);
                }
            }else if(messageID == MsgID.MSG_NETWORK_ON_CONNECTED){
                // A regained connection restarts the parse without checking isConnectInternet
                // again.
                commonHandler.sendEmptyMessage(MSG_START_PARSE);
            }else if(messageID == MsgID.MSG_NETWORK_ON_DISCONNECTED){
                commonHandler.removeMessages(MSG_NO_NEW_VERSION);
                commonHandler.sendEmptyMessage(MSG_NO_CONNECT);
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Set by the host through setOTAUpdateUIListener; every callback is null-checked, so events
     * are dropped while it is unset.
     */
    private OTAUpdateUIListener mOTAUpdateUIListener = null;

    public void setOTAUpdateUIListener(OTAUpdateUIListener listener){
        mOTAUpdateUIListener = listener;
    }

    public interface OnMyDismissListener{
        public void onDismiss();
    }
}
