/*
 * Shows the completed-download dialog with no service behind it. Bindings for the OTAStart.BIND
 * action are declared unbindable and the service is never booted. The test sends the
 * download-complete broadcast itself, which the service otherwise sends after a download that was
 * not forced.
 */
package com.jaldeza.ota.ui;

import static org.junit.Assert.assertFalse;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;

import com.jaldeza.ota.OTAStart;
import com.jaldeza.ota.api.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Background download in a new process of the app, which the service's broadcast starts before it answers the bind. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UnansweredBindTest {
    @Test
    public void backOrCancelCloseTheDownload() {
        ReflectionHelpers.callInstanceMethod(Shadow.extract(ActivityThread.currentActivityThread().getInstrumentation()),
                "declareActionUnbindable", ClassParameter.from(String.class, OTAStart.BIND.getAction()));
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Constant.ACTION_DOWNLOAD_COMPLETE));
        OTAStart.run(100);
        DownloadTest.back(ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second broadcast opens the dialog again, so that Cancel is tried on its own.
        app.sendBroadcast(new Intent(Constant.ACTION_DOWNLOAD_COMPLETE));
        OTAStart.run(100);
        OTAStart.tap("Cancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
