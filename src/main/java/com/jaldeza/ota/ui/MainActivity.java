/*
 * Shows the update-check dialog as a centred, dimmed window without setting a content view; when
 * the dialog is dismissed, broadcasts that the OTA UI finished and closes the activity.
 */
package com.jaldeza.ota.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {
	private static final String TAG = "OTAUI-" + MainActivity.class.getSimpleName();

	private static final String ACTION_OTA_UI_FINISHED = "android.ota.ui.finished";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		OTAUpdateMainDialog mOTAUpdateMainView = new OTAUpdateMainDialog(this, OTAUpdateMainDialog.VIEW_CHECK_SHOW);
		// Outside touches do not dismiss the dialog.
		mOTAUpdateMainView.setCanceledOnTouchOutside(false);

		mOTAUpdateMainView.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Sent before finishing, so any receiver learns that the OTA UI has closed.
				Intent intent = new Intent(ACTION_OTA_UI_FINISHED);
				sendBroadcast(intent);
				MainActivity.this.finish();
			}
		});


		Window window = mOTAUpdateMainView.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Height is a fixed 600 pixels, while the width follows the content.
		lp.height = 600;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.6f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		// A dimAmount of 0.6 takes effect only together with FLAG_DIM_BEHIND.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mOTAUpdateMainView.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
