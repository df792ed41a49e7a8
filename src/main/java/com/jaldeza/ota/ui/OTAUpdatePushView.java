/*
 * Builds the view that offers a pushed update with delay, ignore and update buttons. The
 * constructor connects to the OTA service through OTAApplication and then inflates the layout;
 * once a parser is available, setDescribeContent fills the description from the service's change
 * text. Each button stores the chosen push action for OTAApplication.MODEL_NAME through the
 * parser. Delay and ignore then end through dismissDialog, while update hands control to the host
 * through onOKPressed. Global layout listeners on the three buttons feed their measured widths
 * into setButtonWidth, which gives all three one common width once each has reported.
 */
package com.jaldeza.ota.ui;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.jaldeza.ota.api.IOTAManager;
import com.jaldeza.ota.api.IParse;
import com.jaldeza.ota.api.LParams;
import com.jaldeza.ota.api.constant.Constant;

public class OTAUpdatePushView extends LinearLayout {
    public static final String TAG = "OTA-View-push";
    /**
     * Id the host passed in; it is handed back unchanged in every callback to
     * mOTAUpdateUIListener, so the host can tell which view reported.
     */
    private int currentViewId = -1;
    private Context mContext;
    private Button push_delay_btn = null;
    private Button push_ignore_btn = null;
    private Button push_update_btn = null;
    private LinearLayout describe_root;
    private TextView describe_tv;
    private IOTAManager otaApi = null;
    private IParse parseManager = null;;
    /**
     * Counts how many of the three buttons have reported a measured width since the last apply;
     * setButtonWidth resets it to 0 once it reaches 3.
     */
    private int measuredButtonSize = 0;
    /**
     * Largest measured button width seen so far; after all three buttons are measured it becomes
     * the common width given to each of them.
     */
    int maxButtonWidth = 0;

    Handler commonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };
    /* 对外接口的listener */
    private OTAUpdateUIListener mOTAUpdateUIListener = null;

    /**
     * Broadcast only when the ignore choice was stored through the parser without a
     * RemoteException.
     */
    private static final String ACTION_NEWVERSION_IGNORED = "xbh.intent.action.newverison_ignored";

    /**
     * 升级过程监听
     */
    NotifyListener notifyListener = new NotifyListener() {
        @Override
        public void notifyMessage(int messageID, int param1, String param2, LParams lParams) {
            // Only logs the event; this view takes no action on service messages, but this
            // listener object is what dismissDialog and the update button unregister.
            Log.d(TAG, "notifyMessage=>messageID:" + messageID + "|param1:" + param1 + "|param2:" + param2);
        }
    };

    public OTAUpdatePushView(Context context, int view_id) {
        super(context);
        mContext = context;
        this.currentViewId = view_id;
        // The flag is stored at construction, before the service connects and regardless of which
        // button the user later picks.
        SPUtils.putBoolean(mContext, "push_dialog_show", true);

        // This runs before initView. If the connection arrives synchronously, the view fields
        // are still null, so setDescribeContent's null checks apply and initView repeats the
        // call.
        initOTAApi();
        initView();
    }

    /**
     * The callback may run later, so parseManager stays null until it does, and button clicks in
     * the meantime skip storing the action.
     */
    private void initOTAApi() {
        OTAApplication.getOTAApi(new OTAServiceConnectListener() {
            @Override
            public void OnConnected(IOTAManager iOTAManager) {
                otaApi = iOTAManager;
                try {
                    // A RemoteException leaves parseManager null, so setDescribeContent and the
                    // buttons skip their service calls.
                    parseManager = otaApi.getParse(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Refreshes the description once the service is available. The call in initView
                // does nothing while parseManager is null.
                setDescribeContent();
            }
        });

        // Only true when OnConnected already ran inside getOTAApi; the parser is then fetched a
        // second time, replacing the one set in the callback.
        if (otaApi != null) {
            try {
                parseManager = otaApi.getParse(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        // Inflating into this attaches the layout as children of this LinearLayout, so the lookups
        // below search within it.
        View parent = LayoutInflater.from(mContext).inflate(R.layout.ota_update_push_view, this);
        describe_root = parent.findViewById(R.id.describe_root);
        describe_tv = parent.findViewById(R.id.describe_tv);
        push_delay_btn = parent.findViewById(R.id.push_delay_btn);
        push_ignore_btn = parent.findViewById(R.id.push_ignore_btn);
        push_update_btn = parent.findViewById(R.id.push_update_btn);
        setDescribeContent();

        // Each listener removes itself on its first global layout, so each button reports its
        // width to setButtonWidth once; indices 1, 2 and 3 stand for delay, ignore and update.
        push_delay_btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                push_delay_btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.d(TAG, "push_delay_btn: " + push_delay_btn.getMeasuredWidth());
                setButtonWidth(1, push_delay_btn.getMeasuredWidth());

            }
        });

        push_ignore_btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                push_ignore_btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.d(TAG, "push_ignore_btn: " + push_ignore_btn.getMeasuredWidth());
                setButtonWidth(2, push_ignore_btn.getMeasuredWidth());

            }
        });

        push_update_btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                push_update_btn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.d(TAG, "push_update_btn: " + push_update_btn.getMeasuredWidth());
                setButtonWidth(3, push_update_btn.getMeasuredWidth());


            }
        });

        push_delay_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a connected parser the choice is not stored, but the dialog still
                // dismisses.
                if (parseManager != null) {
                    try {
                        parseManager.setPushSelectAction(OTAApplication.MODEL_NAME, Constant.PUSH_ACTION_DELAY);
                        // Read back only for the log line.
                        int temp = parseManager.getPushSelectAction(OTAApplication.MODEL_NAME);
                        Log.d(TAG, "getPushSelectAction = " + temp);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                dismissDialog();
            }
        });
        push_ignore_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (parseManager != null) {
                    try {
                        parseManager.setPushSelectAction(OTAApplication.MODEL_NAME, Constant.PUSH_ACTION_IGNORE);
                        int temp = parseManager.getPushSelectAction(OTAApplication.MODEL_NAME);
                        Log.d(TAG, "getPushSelectAction = " + temp);
                        mContext.sendBroadcast(new Intent(ACTION_NEWVERSION_IGNORED));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                dismissDialog();
            }
        });
        push_update_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parseManager != null) {
                    try {
                        parseManager.setPushSelectAction(OTAApplication.MODEL_NAME, Constant.PUSH_ACTION_UPDATE);
                        int temp = parseManager.getPushSelectAction(OTAApplication.MODEL_NAME);
                        Log.d(TAG, "getPushSelectAction = " + temp);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Update does not go through dismissDialog: it unregisters the listener itself and
                // reports onOKPressed with operation type -1, leaving the host to close or replace
                // this view.
                OTAApplication.unregisterNotifyListener(notifyListener);
                if (mOTAUpdateUIListener != null) {
                    mOTAUpdateUIListener.onOKPressed(currentViewId, -1);
                }
            }
        });
    }

    /**
     * 三个button都测量完后，统一设置为最大测量宽度（不小于dialog_button_width）
     *
     * @param measuredWidth
     */
    private void setButtonWidth(int measuredButtonIndex, int measuredWidth) {
        // Only the local that matches measuredButtonIndex gets the width; the other two stay 0 and
        // are never compared, so each call contributes one button's width.
        int positiveButtonWidth = 0;
        int middleButtonWidth = 0;
        int negativeButtonWidth = 0;
        if (measuredButtonIndex == 1) {
            positiveButtonWidth = measuredWidth;
        } else if (measuredButtonIndex == 2) {
            middleButtonWidth = measuredWidth;
        } else if (measuredButtonIndex == 3) {
            negativeButtonWidth = measuredWidth;
        }

        // Up to three widths are folded into maxButtonWidth, one per call; an index outside 1 to 3
        // still counts but adds no width.
        if (measuredButtonSize <= 2) {

            if (measuredButtonIndex == 1 && maxButtonWidth <= positiveButtonWidth) {
                maxButtonWidth = positiveButtonWidth;
            }
            if (measuredButtonIndex == 2 && maxButtonWidth <= middleButtonWidth) {
                maxButtonWidth = middleButtonWidth;
            }
            if (measuredButtonIndex == 3 && maxButtonWidth <= negativeButtonWidth) {
                maxButtonWidth = negativeButtonWidth;
            }
            measuredButtonSize += 1;
        }

        // Example with dialog_button_width at 140 px: widths 120, 150 and 90 give a maximum of
        // 150, which exceeds 140 and becomes 160 with the 10 px margin; widths 120, 130 and 90
        // give 140, the resource minimum.
        if (measuredButtonSize >= 3) {
            // Reset so that a later round of three measurements counts from zero again;
            // maxButtonWidth keeps its value.
            measuredButtonSize = 0;
            if (maxButtonWidth > getResources().getDimensionPixelSize(R.dimen.dialog_button_width)) {
                maxButtonWidth = maxButtonWidth + 10;
            } else {
                maxButtonWidth = getResources().getDimensionPixelSize(R.dimen.dialog_button_width);
            }

            // ...Btn1的LayoutParams的width设置为 最大的width
            LayoutParams push_delay_btnLayoutParams = (LayoutParams) push_delay_btn.getLayoutParams();
            push_delay_btnLayoutParams.width = maxButtonWidth;
            // setLayoutParams requests a new layout, but the one-shot listeners are already
            // removed, so this does not feed back into setButtonWidth.
            push_delay_btn.setLayoutParams(push_delay_btnLayoutParams);

            // ...Btn2的LayoutParams的width设置为 最大的width
            LayoutParams push_ignore_btnLayoutParams = (LayoutParams) push_ignore_btn.getLayoutParams();
            push_ignore_btnLayoutParams.width = maxButtonWidth;
            push_ignore_btn.setLayoutParams(push_ignore_btnLayoutParams);

            // ...Btn3的LayoutParams的width设置为 最大的width
            LayoutParams push_update_btnLayoutParams = (LayoutParams) push_update_btn.getLayoutParams();
            push_update_btnLayoutParams.width = maxButtonWidth;
            push_update_btn.setLayoutParams(push_update_btnLayoutParams);

            Log.d(TAG, "maxButtonWidth is : " + maxButtonWidth);
        }

    }

    /**
     * Called from initView and from the connection callback; each call recomputes the text from
     * the service.
     */
    private void setDescribeContent() {
        // Guards against calls made before initView has found the views or before the service
        // has connected.
        if (parseManager != null && describe_tv != null && describe_root != null) {
            // Hidden first so the description area shows only when a new version exists and its
            // text is non-empty; a RemoteException leaves it hidden.
            describe_root.setVisibility(GONE);
            try {
                if (parseManager.hasNewVersion(OTAApplication.MODEL_NAME)) {
                    String describe = parseManager.getDescribe(OTAApplication.MODEL_NAME);
                    if (describe != null && !describe.equals("")) {
                        // Each underscore-separated segment becomes one line: 'Fix A_Add B' is
                        // shown as 'Fix A' and 'Add B', each ended by CR LF; trailing empty
                        // segments are dropped by String.split.
                        String[] strings = describe.split("_");
                        describe = "";
                        for (int i = 0; i < strings.length; i++) {
                            describe = describe + strings[i] + "\r\n";
                        }
                        describe_tv.setText(describe);
                        describe_root.setVisibility(VISIBLE);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared ending for delay and ignore: it detaches notifyListener from OTAApplication, then
     * reports EVENT_DIALOG_DISMISS to the host; with no host listener the report is skipped.
     */
    private void dismissDialog() {
        OTAApplication.unregisterNotifyListener(notifyListener);
        if (mOTAUpdateUIListener != null) {
            mOTAUpdateUIListener.onDismiss(currentViewId, OTAEvent.EVENT_DIALOG_DISMISS);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The push view null-checks this listener, so clicks made before it is set still store the
     * choice but report nothing.
     */
    public void setOTAUpdateUIListener(OTAUpdateUIListener listener) {
        mOTAUpdateUIListener = listener;
    }

    public interface OnMyDismissListener {
        void onDismiss();
    }
}
