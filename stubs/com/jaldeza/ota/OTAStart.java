/*
 * The start: the device's part (the host) that runs the app under Robolectric. It boots the
 * device (its storage and the stand-in OTA service, whose bind intent it routes as the device
 * would), opens the launcher's activity unless -Dota.boot=true, runs the main looper, opens the
 * activities that the app starts, and prints the texts of the shown screen. -Dota.tap=A,B taps
 * the buttons labelled A, then B, printing the screen after each. -Dota.server names the update
 * server (see OTAService). It is not a test: the README's test command does not run it.
 *
 *   mvn -q test -Dtest=OTAStart [-Dota.server=DIR_OR_URL] [-Dota.boot=true] [-Dota.tap=Download]
 */
package com.jaldeza.ota;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
// A screen that holds the app's dialogs, which ask for 600 px.
@Config(qualifiers = "w1280dp-h720dp")
public class OTAStart {
    public static final Intent BIND = new Intent("com.action.jaldeza.ota.service").setPackage("com.jaldeza.ota");
    private static final ComponentName NAME = new ComponentName("com.jaldeza.ota", OTAService.class.getName());
    /** The app's connections to the service, kept across boots in this process. */
    private static final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();
    private static final List<Activity> activities = new ArrayList<Activity>();
    private static int toasts = 0;

    @Test
    public void start() {
        boot();
        if (!Boolean.getBoolean("ota.boot")) {
            launch();
        }
        run(3000);
        print();
        for (String label : System.getProperty("ota.tap", "").split(",")) {
            if (!label.isEmpty()) {
                System.out.println("> tap " + label);
                tap(label);
                run(3000);
                print();
            }
        }
    }

    /** Boots the device: its storage, then the OTA service, which the app's bind intent reaches. */
    public static OTAService boot() {
        activities.clear();
        // The service is up before the app's process starts (the classes that run the host use
        // @LazyApplication), so the bind that the app makes at its start reaches it.
        OTAService service = new OTAService();
        final IBinder binder = service.onBind(BIND);
        ReflectionHelpers.callInstanceMethod(Shadow.extract(ActivityThread.currentActivityThread().getInstrumentation()),
                "setComponentNameAndServiceForBindServiceForIntent", ClassParameter.from(Intent.class, BIND),
                ClassParameter.from(ComponentName.class, NAME), ClassParameter.from(IBinder.class, binder));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        int blocks = (int) Math.min(Integer.MAX_VALUE, files.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
        int free = (int) Math.min(Integer.MAX_VALUE, files.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        // Free and available blocks are both set from the usable space, whereas on a device StatFs
        // can report more free blocks than available ones, since blocks reserved by the system
        // count only as free.
        ShadowStatFs.registerStats(files, blocks, free, free);
        // A connection that the app bound in an earlier boot of this process is handed the new
        // service once it is created, as the device reconnects its clients when the service
        // starts again.
        for (final ServiceConnection connection : connections) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connection.onServiceDisconnected(NAME);
                    connection.onServiceConnected(NAME, binder);
                }
            });
        }
        ServiceController.of(service, BIND).create();
        toasts = ShadowToast.shownToastCount();
        return service;
    }

    /** Opens the launcher's activity of the app. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            activities.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time, opening each activity that the app starts. */
    public static void run(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                if (!connections.contains(connection)) {
                    connections.add(connection);
                }
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                // Only activities started with an explicit component are opened here, so an
                // implicit intent that the app starts is dropped without a trace; on a device
                // Android resolves such an intent to a matching activity, or throws
                // ActivityNotFoundException when none matches.
                if (started.getComponent() != null) {
                    open(started);
                }
            }
        }
    }

    /** The root view of the shown screen: a showing dialog, else the newest open activity. */
    public static View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i).getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The texts shown on the screen, in layout order. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<String>();
        collect(screen(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the shown button with the given label. */
    public static void tap(String label) {
        tap(screen(), label);
    }

    private static boolean tap(View view, String label) {
        if (view == null || !view.isShown()) {
            return false;
        }
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(label)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print() {
        System.out.println("--- screen ---");
        for (String text : texts()) {
            System.out.println(text);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }
}
