/*
 * Runs a forced update screen: it adds an OTAFrontForceUpdateView to its layout, hides that view's
 * got-it button and rewires it to unregister the view's listener and finish the activity. On
 * creation it sends two broadcasts with the navigation and USB window actions, and it swallows key
 * presses so keys cannot leave the screen.
 */
package com.jaldeza.ota.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class OTAForceUpdateActivity extends Activity {
    private static final String TAG = "OTAForceUpdateActivity";

    private static final String ACTION_HIDE_NAVIGATION = "android.intent.action.NAVIGATION_CLOSE";
    private static final String ACTION_HIDE_USB_WINDOW = "android.intent.action.HIDE_USB_WINDOW";

    private OTAFrontForceUpdateView mOTAFrontForceUpdateView = null;
    private LinearLayout ota_force_update_layout = null;
    private Button btGotIt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ota_front_force_update_activity);

        ota_force_update_layout = findViewById(R.id.ota_force_update_layout);

        // Passes -1 as the view id, and no OTAUpdateUIListener is set on it here.
        mOTAFrontForceUpdateView = new OTAFrontForceUpdateView(OTAForceUpdateActivity.this, -1);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mOTAFrontForceUpdateView.setLayoutParams(params);

        //添加到Layout里面
        ota_force_update_layout.addView(mOTAFrontForceUpdateView);

        //隐藏按钮
        btGotIt = mOTAFrontForceUpdateView.findViewById(R.id.bt_gotIt);
        btGotIt.setVisibility(View.GONE);
        // setOnClickListener replaces any handler the view put on this button, so a tap finishes
        // the activity instead.
        btGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OTAApplication.unregisterNotifyListener(mOTAFrontForceUpdateView.notifyListener);
                finish();
            }
        });

        // Both actions are fire-and-forget broadcasts, sent once per creation.
        Intent hideNaviIntent = new Intent(ACTION_HIDE_NAVIGATION);
        this.sendBroadcast(hideNaviIntent);

        Intent hideUSBWindowIntent = new Intent(ACTION_HIDE_USB_WINDOW);
        this.sendBroadcast(hideUSBWindowIntent);

    }

    //拦截所有按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super marks every key-down that no view consumed as
        // handled, so default handling such as back does not run.
        return true;
    }
}
