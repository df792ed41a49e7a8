/*
 * Shows a confirm-then-check flow for installing an update: the remind layout asks the user, and
 * OK switches to the check layout and asks the OTA service to run the MD5 check. Service events
 * arrive on notifyListener and are reposted to mUpdateHandler, which starts the update when the
 * check passes and shows a failure text and the Got It button on any failure. The service is
 * reached asynchronously through OTAApplication.getOTAApi, so the check is started either by the
 * OK click or by the connection callback. Cancel and Got It unregister notifyListener and report
 * onDismiss to the host.
 */
package com.jaldeza.ota.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldeza.ota.api.ICheck;
import com.jaldeza.ota.api.IOTAManager;
import com.jaldeza.ota.api.IUpdate;
import com.jaldeza.ota.api.LParams;
import com.jaldeza.ota.api.constant.MsgID;

public class OTAUpdateView extends LinearLayout {
    private static final String TAG = "OTA-View-update";
    private Context mContext;
    private int currentViewId = -1;
    private RelativeLayout mOTAUpdateRemindLayout;
    private LinearLayout mOTAUpdateCheckLayout;
    private TextView mOTACheckStateText;
    private ProgressBar mOTACheckProgressBar;
    private Button mSystemOKBtn;
    private Button mSystemCancelBtn;
    private Button btGotIt;


    private IOTAManager otaApi = null;
    private ICheck md5CheckManager = null;
    private IUpdate updateManager = null;

    /**
     * Created with no Looper argument, so it runs messages on the thread that built the view;
     * notifyListener reposts service events here so that views are only touched on that thread.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed check ends the flow: the progress bar is hidden and Got It appears so
                // the user can dismiss.
                case MsgID.MSG_MD5_CHECK_FAILED: {
                    mOTACheckStateText.setText(mContext.getResources().getString(R.string.ota_check_failed));
                    mOTACheckProgressBar.setVisibility(View.GONE);
                    btGotIt.setVisibility(VISIBLE);
                }
                break;
                case MsgID.MSG_MD5_CHECK_SUCCESS: {
                    mOTACheckStateText.setText(mContext.getResources().getString(R.string.ota_check_success));
                    // Without an update interface a passed check cannot lead to an install, so it
                    // is shown as an update failure; on a started update the progress bar stays
                    // visible.
                    if (updateManager == null) {
                        mUpdateHandler.sendEmptyMessage(MsgID.MSG_UPDATE_FAILED);
                        break;
                    }
                    try {
                        updateManager.startUpdate(OTAApplication.MODEL_NAME);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // The update did not start, which is shown as an update failure.
                        mUpdateHandler.sendEmptyMessage(MsgID.MSG_UPDATE_FAILED);
                    }
                }
                break;
                case MsgID.MSG_UPDATE_FAILED: {
                    mOTACheckStateText.setText(mContext.getResources().getString(R.string.ota_update_failed));
                    mOTACheckProgressBar.setVisibility(View.GONE);
                    btGotIt.setVisibility(VISIBLE);
                }
                break;
                default:
                    break;
            }

        }
    };
    /* 对外接口的listener */
    private OTAUpdateUIListener mOTAUpdateUIListener = null;

    /**
     * 升级过程监听
     */
    NotifyListener notifyListener = new NotifyListener() {
        @Override
        public void notifyMessage(int messageID, int param1, String param2, LParams lParams) {
            // MSG_MD5_CHECK_START and any other ID are ignored; only the three outcome IDs reach
            // mUpdateHandler.
            switch (messageID) {
                case MsgID.MSG_MD5_CHECK_SUCCESS:
                    mUpdateHandler.sendEmptyMessage(MsgID.MSG_MD5_CHECK_SUCCESS);
                    break;
                case MsgID.MSG_MD5_CHECK_START:
                    break;
                case MsgID.MSG_MD5_CHECK_FAILED:
                    mUpdateHandler.sendEmptyMessage(MsgID.MSG_MD5_CHECK_FAILED);
                    break;
                case MsgID.MSG_UPDATE_FAILED:
                    mUpdateHandler.sendEmptyMessage(MsgID.MSG_UPDATE_FAILED);
                    break;
            }
        }
    };

    public OTAUpdateView(Context context, int view_id) {
        super(context);
        mContext = context;
        this.currentViewId = view_id;
        // The connection is requested before the views exist, which is why the callback checks
        // mOTAUpdateCheckLayout for null.
        initOTAApi();
        initView();
    }

    private void initOTAApi() {
        OTAApplication.getOTAApi(new OTAServiceConnectListener() {
            @Override
            public void OnConnected(IOTAManager iotaManager) {
                otaApi = iotaManager;
                try {
                    md5CheckManager = otaApi.getCheck(0);
                    updateManager = otaApi.getUpdate(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // OK may have been pressed before the connection: the check starts now.
                if (mOTAUpdateCheckLayout != null && mOTAUpdateCheckLayout.getVisibility() == View.VISIBLE) {
                    startCheck();
                }
            }
        });

        // Only true when OnConnected already ran inside getOTAApi; both interfaces are then
        // fetched again.
        if (otaApi != null) {
            try {
                md5CheckManager = otaApi.getCheck(0);
                updateManager = otaApi.getUpdate(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        LayoutInflater
                .from(mContext)
                .inflate(R.layout.ota_update_view, this);
        mOTAUpdateRemindLayout = findViewById(R.id.ota_update_remind_layout);
        mOTAUpdateCheckLayout = findViewById(R.id.ota_update_check_layout);
        mOTACheckProgressBar = findViewById(R.id.ota_check_progress);
        mOTACheckStateText = findViewById(R.id.ota_check_state_text);
        mSystemOKBtn = findViewById(R.id.ota_update_ok_btn);
        mSystemOKBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Showing the check layout before starting also sets the visibility that the
                // connection callback tests, so a check that cannot start yet runs once the
                // service connects.
                mOTAUpdateRemindLayout.setVisibility(View.GONE);
                mOTAUpdateCheckLayout.setVisibility(View.VISIBLE);
                startCheck();
            }
        });
        mSystemCancelBtn = findViewById(R.id.ota_update_cancel_btn);
        mSystemCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OTAApplication.unregisterNotifyListener(notifyListener);
                // mOTAUpdateUIListener is used without a null check, so setOTAUpdateUIListener
                // must be called before Cancel or Got It can be pressed.
                mOTAUpdateUIListener.onDismiss(currentViewId, OTAEvent.EVENT_DIALOG_DISMISS);
            }
        });

        btGotIt = findViewById(R.id.bt_gotIt);
        // Hidden until a check or update failure reveals it.
        btGotIt.setVisibility(GONE);
        btGotIt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OTAApplication.unregisterNotifyListener(notifyListener);
                mOTAUpdateUIListener.onDismiss(currentViewId, OTAEvent.EVENT_DIALOG_DISMISS);
            }
        });
        // Initial focus goes to Cancel, so key navigation starts on declining the update.
        mSystemCancelBtn.requestFocus();
    }

    /**
     * With both the service and the check interface the check starts; with the service but no
     * check interface it is shown as a failed check; with no service yet nothing happens, and the
     * connection callback starts it if the check layout is visible.
     */
    private void startCheck() {
        if (otaApi != null && md5CheckManager != null) {
            try {
                md5CheckManager.startCheck(OTAApplication.MODEL_NAME);
            } catch (RemoteException e) {
                e.printStackTrace();
                // The check did not start, which is shown as a failed check.
                mUpdateHandler.sendEmptyMessage(MsgID.MSG_MD5_CHECK_FAILED);
            }
        } else if (otaApi != null) {
            mUpdateHandler.sendEmptyMessage(MsgID.MSG_MD5_CHECK_FAILED);
        }
    }

    public void setOTAUpdateUIListener(OTAUpdateUIListener listener) {
        mOTAUpdateUIListener = listener;
    }

    public interface OnMyDismissListener {
        void onDismiss();
    }
}
