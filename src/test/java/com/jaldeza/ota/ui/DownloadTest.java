/*
 * Drives the app from a found new version to install through OTAStart, using a package that
 * serve() places in a fresh temporary folder before each test. confirm() boots, launches, waits
 * and taps Download; each test then advances with OTAStart.run and compares OTAStart.texts() with
 * the exact labels expected on screen. The cases cover pause and resume, a missing, damaged or
 * vanished package, leaving the install prompt with Back, background download, no storage, a lost
 * network and the error text for each reason.
 */
package com.jaldeza.ota.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.jaldeza.ota.OTAStart;
import com.jaldeza.ota.api.constant.Constant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Download, background download and install, from a new version found. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The labels of the prompt that follows a finished download; several tests wait for it.
     */
    private static final List<String> INSTALL = List.of("OK", "Cancel");

    private File pkg;

    @Before
    public void serve() throws Exception {
        // TemporaryFolder gives each test an empty root, so every test starts with a newly served
        // manual-type package, kept in pkg so that one test can delete it.
        pkg = UpdateServer.serve(folder.getRoot(), Constant.UPDATE_TYPE_MANUAL);
    }

    /** Boots, opens the check and confirms the download of the new version. */
    private void confirm() {
        OTAStart.boot();
        OTAStart.launch();
        OTAStart.run(2000);
        OTAStart.tap("Download");
        OTAStart.run(300);
    }

    @Test
    public void downloadsThenInstalls() {
        // Taken before confirm(); the test then expects message 201 among the entries once OK is
        // tapped.
        List<Integer> messages = UpdateServer.record();
        confirm();
        // Right after confirm the screen shows 20% with Pause and Cancel, and a further run(1000)
        // brings the install prompt.
        assertEquals(List.of("20%", "Pause", "Cancel"), OTAStart.texts());
        OTAStart.run(1000);
        assertEquals(INSTALL, OTAStart.texts());
        OTAStart.tap("OK");
        OTAStart.run(300);
        assertEquals(List.of("Check passed. Updating…"), OTAStart.texts());
        assertTrue(messages.contains(201));
    }

    @Test
    public void pauseAndResumeFollowTheService() {
        confirm();
        OTAStart.tap("Pause");
        OTAStart.run(1000);
        assertEquals(List.of("20%", "Resume", "Cancel"), OTAStart.texts());
        OTAStart.tap("Resume");
        OTAStart.run(100);
        assertEquals(List.of("20%", "Pause", "Cancel"), OTAStart.texts());
        OTAStart.run(1000);
        assertEquals(INSTALL, OTAStart.texts());
    }

    @Test
    public void missingPackageShowsErrorAndRetries() throws Exception {
        // Deleting the served file makes the download fail with the server-unreachable text;
        // serve() then puts a new package in place before Retry is tapped.
        assertTrue(pkg.delete());
        confirm();
        assertEquals(List.of("Could not reach the update server.", "Retry", "Got it"), OTAStart.texts());
        serve();
        OTAStart.tap("Retry");
        OTAStart.run(1500);
        assertEquals(INSTALL, OTAStart.texts());
    }

    @Test
    public void damagedPackageFailsTheCheck() throws Exception {
        // Serves again with an extra 32-character argument; the flow still offers OK after
        // run(1000), but tapping it leads to the damaged-package message.
        UpdateServer.serve(folder.getRoot(), Constant.UPDATE_TYPE_MANUAL, "0".repeat(32));
        confirm();
        OTAStart.run(1000);
        OTAStart.tap("OK");
        OTAStart.run(300);
        assertEquals(List.of("Check failed: the update package is damaged.", "Got it"), OTAStart.texts());
        OTAStart.tap("Got it");
        OTAStart.run(100);
        assertNull(OTAStart.screen());
    }

    @Test
    public void vanishedPackageFailsTheUpdate() {
        confirm();
        final Application app = RuntimeEnvironment.getApplication();
        // On message 103 this listener deletes update.pkg from the app's files directory, and the
        // test then expects Update failed after OK.
        new NotifyListener() {
            @Override
            public void notifyMessage(int messageID, int messageType, String command, com.jaldeza.ota.api.LParams lParams) {
                if (messageID == 103) {
                    new File(app.getFilesDir(), "update.pkg").delete();
                }
            }
        };
        OTAStart.run(1000);
        OTAStart.tap("OK");
        OTAStart.run(300);
        assertEquals(List.of("Update failed.", "Got it"), OTAStart.texts());
        OTAStart.tap("Got it");
        OTAStart.run(100);
        assertNull(OTAStart.screen());
    }

    static void back(Dialog dialog) {
        // Both ACTION_DOWN and ACTION_UP are sent because a dialog treats Back as a full press and
        // acts on the key release.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void installLeftWithBackStartsOnceWhenReopened() {
        List<Integer> messages = UpdateServer.record();
        confirm();
        OTAStart.run(1000);
        // Back closes the install prompt; launching again must show it once more, and after OK
        // message 201 must appear exactly once.
        back(ShadowDialog.getLatestDialog());
        OTAStart.launch();
        OTAStart.run(2000);
        assertEquals(INSTALL, OTAStart.texts());
        OTAStart.tap("OK");
        OTAStart.run(300);
        assertEquals(1, Collections.frequency(messages, 201));
    }

    @Test
    public void cancelDownloadsInBackgroundThenOpensInstall() {
        confirm();
        OTAStart.tap("Cancel");
        // The toast is checked at once, before any run, since it appears on the Cancel tap itself.
        assertEquals("Downloading in background", ShadowToast.getTextOfLatestToast());
        OTAStart.run(100);
        assertNull(OTAStart.screen());
        OTAStart.run(1500);
        assertEquals(INSTALL, OTAStart.texts());
    }

    @Test
    public void noSpaceShowsIt() {
        OTAStart.boot();
        // Registered after boot and before launch: 100 blocks, none of them free or available, so
        // the files directory reports no space when Download is tapped.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100, 0, 0);
        OTAStart.launch();
        OTAStart.run(2000);
        OTAStart.tap("Download");
        OTAStart.run(300);
        assertEquals(List.of("Not enough storage space for the update.", "Got it"), OTAStart.texts());
    }

    @Test
    public void networkLostAndBack() {
        confirm();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the loss.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast follows each change so that anything listening for CONNECTIVITY_ACTION
        // re-reads the network state.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        OTAStart.run(100);
        assertEquals(List.of("Network error: check your connection and try again.", "Got it"), OTAStart.texts());
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        OTAStart.run(100);
        // With the network back, the error dialog is gone and the download screen shows Pause
        // again.
        assertFalse(OTAStart.texts().contains("Got it"));
        assertTrue(OTAStart.texts().contains("Pause"));
    }

    @Test
    public void errorTextsFollowTheReason() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("The connection timed out.", Util.returnExceptionText(context, Constant.EXCEPTION_SOCKET_TIMEOUT));
        assertEquals("Network error while downloading.", Util.returnExceptionText(context, Constant.EXCEPTION_SOCKET_CONNECT));
        assertEquals("Could not reach the update server.", Util.returnExceptionText(context, Constant.EXCEPTION_HTTP_404_NOTFOUND));
        // The no-space reason comes from Constants in this package, while the others come from
        // Constant.
        assertEquals("Not enough storage space.", Util.returnExceptionText(context, Constants.REASON_NO_SPACE));
        assertEquals("Download failed.", Util.returnExceptionText(context, Constant.EXCEPTION_WRITE_ERROR));
    }
}
