/*
 * Checks the push prompt. Before each test the service boots with a push description, and its
 * automatic parse broadcasts the push action because nothing is ignored yet, so the push view
 * shows at 100 ms. Each test taps one choice and reads back what the service recorded, through the
 * IParse binder taken from the manager that onBind returns.
 */
package com.jaldeza.ota.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.RemoteException;

import com.jaldeza.ota.OTAStart;
import com.jaldeza.ota.api.IOTAManager;
import com.jaldeza.ota.api.IParse;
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

import java.util.List;

/** The service's own parse finds a push update, and the push view records the choice. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The served describe Fix A_Fix B is shown with its underscore turned into a line break.
     */
    private static final List<String> PUSH = List.of("Fix A\r\nFix B", "Later", "Ignore", "Update");

    private IParse parse;

    @Before
    public void bootWithPush() throws Exception {
        // Each test is a new process of the app, where no manual check has run yet.
        OTAApplication.HAS_DO_MANUAL_UPDATE = false;
        UpdateServer.serve(folder.getRoot(), Constant.UPDATE_TYPE_PUSH);
        parse = IOTAManager.Stub.asInterface(OTAStart.boot().onBind(OTAStart.BIND)).getParse(0);
        OTAStart.run(100);
    }

    /**
     * Looks through every broadcast the application has sent during this test, not only the last
     * one.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void delayClosesAndIsRecorded() throws RemoteException {
        assertEquals(PUSH, OTAStart.texts());
        OTAStart.tap("Later");
        OTAStart.run(100);
        assertNull(OTAStart.screen());
        assertEquals(Constant.PUSH_ACTION_DELAY, parse.getPushSelectAction(null));
        assertFalse(sent("xbh.intent.action.newverison_ignored"));
    }

    @Test
    public void ignoredUpdateIsNotPushedAgain() throws RemoteException {
        OTAStart.tap("Ignore");
        OTAStart.run(100);
        assertEquals(Constant.PUSH_ACTION_IGNORE, parse.getPushSelectAction(null));
        assertTrue(sent("xbh.intent.action.newverison_ignored"));
        // Ignoring stored the offer's md5, so this fresh automatic parse finds no new version and
        // sends no push broadcast, and no screen opens.
        parse.startParse(true);
        OTAStart.run(100);
        assertNull(OTAStart.screen());
    }

    @Test
    public void updateGoesStraightToDownload() throws RemoteException {
        OTAStart.tap("Update");
        // The first download step runs 200 ms after the download starts and copies 20 of the 100
        // bytes, so at 300 ms the screen shows 20% and no more.
        OTAStart.run(300);
        assertEquals(Constant.PUSH_ACTION_UPDATE, parse.getPushSelectAction(null));
        assertEquals(List.of("20%", "Pause", "Cancel"), OTAStart.texts());
    }

    @Test
    public void noPushAfterManualCheck() throws RemoteException {
        OTAStart.tap("Later");
        OTAStart.launch();
        OTAStart.run(2000);
        // Later did not store the md5, so this parse broadcasts the push again. After a manual
        // check in this process, MainActivity's dialog with the offer stays instead of the push
        // view.
        parse.startParse(true);
        OTAStart.run(100);
        assertEquals(List.of("Fix A\r\nFix B", "Download", "Cancel"), OTAStart.texts());
    }
}
