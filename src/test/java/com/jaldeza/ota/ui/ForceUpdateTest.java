/*
 * Checks the front force update from start to finish. Each test serves a force description and
 * boots the service, whose automatic parse opens the force screen. It then advances time in set
 * amounts and reads the screen between steps. The service starts the download 200 ms after the
 * parse and copies one fifth of the 100-byte package every 200 ms after that, so each run amount
 * lands between known steps.
 */
package com.jaldeza.ota.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.jaldeza.ota.OTAService;
import com.jaldeza.ota.OTAStart;
import com.jaldeza.ota.api.constant.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The service's own parse finds a front force update and carries it out on its screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ForceUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OTAService service;

    /**
     * Boots the service, lets its posted parse run, and takes the force activity from the context
     * of its layout; the cast fails if another activity owns that layout.
     */
    private Activity bootForced() {
        service = OTAStart.boot();
        OTAStart.run(100);
        return (OTAForceUpdateActivity) OTAStart.screen().findViewById(R.id.ota_force_update_layout).getContext();
    }

    @Test
    public void showsProgressThenCheckThenUpdate() throws Exception {
        UpdateServer.serve(folder.getRoot(), Constant.UPDATE_TYPE_FRONT_FORCE);
        List<Integer> messages = UpdateServer.record();
        Activity activity = bootForced();
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.containsAll(List.of("android.intent.action.NAVIGATION_CLOSE", "android.intent.action.HIDE_USB_WINDOW")));
        // At 500 ms only the first step has run (download start at 200, first step at 400), so 20
        // of the 100 bytes gives 20%.
        OTAStart.run(400);
        assertEquals(List.of("Downloading the update…", "20%", "System Update"), OTAStart.texts());
        // Back is consumed, yet the download goes on, as the later texts show.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // By 1300 ms the steps at 600 to 1200 finish the copy, and the check is posted for 1400,
        // so the screen still shows checking.
        OTAStart.run(800);
        assertEquals(List.of("Checking the update package…", "System Update"), OTAStart.texts());
        OTAStart.run(200);
        assertEquals(List.of("Check passed. Updating…", "System Update"), OTAStart.texts());
        assertTrue(messages.contains(201));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void checkFailureShowsGotItWhichFinishes() throws Exception {
        UpdateServer.serve(folder.getRoot(), Constant.UPDATE_TYPE_FRONT_FORCE, "0".repeat(32));
        Activity activity = bootForced();
        // By 1500 ms the check posted for 1400 has run, and the served md5 makes it fail.
        OTAStart.run(1400);
        assertEquals(List.of("Check failed: the update package is damaged.", "Got it", "System Update"), OTAStart.texts());
        OTAStart.tap("Got it");
        assertTrue(activity.isFinishing());
        // The flag is private and ICommon has only its setter, so it is read by reflection.
        assertFalse((Boolean) ReflectionHelpers.getField(service, "limitAllEventFlag"));
    }

    @Test
    public void downloadFailingAtOnceShowsGotIt() throws Exception {
        UpdateServer.serve(folder.getRoot(), Constant.UPDATE_TYPE_FRONT_FORCE).delete();
        bootForced();
        // The download starts 200 ms after the parse and fails when the deleted package cannot be
        // opened.
        OTAStart.run(200);
        assertEquals(List.of("Could not reach the update server.", "Got it", "System Update"), OTAStart.texts());
    }
}
