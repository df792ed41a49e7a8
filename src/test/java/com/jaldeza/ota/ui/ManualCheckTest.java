/*
 * Boots the service, opens MainActivity and reads its dialog after 2 s, choosing the server
 * setting so that each test reaches a different outcome of the service's read of
 * update.properties. System properties outlive a test in the same JVM, so every test sets or
 * clears the server itself.
 */
package com.jaldeza.ota.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jaldeza.ota.OTAService;
import com.jaldeza.ota.OTAStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.util.List;

/** The launcher opens MainActivity, whose dialog checks for an update. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ManualCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String NETWORK_ERROR = "Network error: check your connection and try again.";

    @Test
    public void upToDateShowsNewest() {
        // An empty folder has no update.properties, so the read fails with PARSE_RESULT_NO_DATA,
        // which the dialog shows as up to date.
        System.setProperty(OTAService.SERVER, folder.getRoot().getPath());
        OTAStart.boot();
        OTAStart.launch();
        OTAStart.run(2000);
        assertEquals(List.of("Your software is up to date."), OTAStart.texts());
    }

    @Test
    public void newVersionShowsDescribeAndCancelFinishes() {
        // Once cleared, the server falls back to stubs/server, relative to the working directory.
        System.clearProperty(OTAService.SERVER);
        OTAStart.boot();
        Activity main = OTAStart.launch();
        OTAStart.run(2000);
        assertEquals(List.of("Faster start-up\r\nFixes for Wi-Fi\r\nNew system fonts", "Download", "Cancel"),
                OTAStart.texts());
        OTAStart.tap("Cancel");
        OTAStart.run(100);
        assertNull(OTAStart.screen());
        assertTrue(main.isFinishing());
        // Any broadcast with the finished action counts, however many other broadcasts were sent.
        boolean finished = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            finished |= "android.ota.ui.finished".equals(sent.getAction());
        }
        assertTrue(finished);
    }

    @Test
    public void unreachableServerShowsNetworkError() {
        // A missing folder makes the server lookup throw ConnectException, which is an
        // IOException, so the read fails with PARSE_RESULT_NO_CONNECT.
        System.setProperty(OTAService.SERVER, new File(folder.getRoot(), "missing").getPath());
        OTAStart.boot();
        OTAStart.launch();
        OTAStart.run(2000);
        assertEquals(List.of(NETWORK_ERROR), OTAStart.texts());
    }

    @Test
    public void noNetworkShowsNetworkError() {
        System.clearProperty(OTAService.SERVER);
        OTAStart.boot();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped after boot, so the service's isConnected answers false from here
        // on. The expected text is the same as for an unreachable server.
        shadowOf(cm).setActiveNetworkInfo(null);
        OTAStart.launch();
        OTAStart.run(2000);
        assertEquals(List.of(NETWORK_ERROR), OTAStart.texts());
    }
}
