/*
 * Starts TemperatureActivity under a zh-CN locale with plain HTTP routed through a local
 * VendorServer, so the activity's start-up version check fetches from it. The fetch runs on its
 * own thread and reports back on the main looper. waitFor therefore polls and idles the looper
 * until a dialog or a log line under tag "lx" shows where the check ended. Each test gets its own
 * server and proxy properties, which tearDown clears.
 */
package com.norvadex.temperature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import server.VendorServer;

/** The start-up update check (zh_CN only) against the version file on the vendor server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UpdateCheckTest {
    HttpServer vendor;
    ActivityController<TemperatureActivity> main;

    @Before
    public void setUp() throws Exception {
        android.animation.ValueAnimator.setDurationScale(0); // animations off: the searching pulse ends at once
        MyApplication.isReady = TemperatureActivity.networkMode = TemperatureActivity.uploadEnabled = false;
        // Port 0 lets the system pick a free port.
        vendor = VendorServer.start(0);
        // HttpURLConnection sends plain http requests to this proxy, whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + vendor.getAddress().getPort());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        vendor.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    void start() {
        // Any earlier activity is torn down first so only one runs, while preferences stay for the
        // next start.
        if (main != null) {
            main.pause().stop().destroy();
        }
        main = Robolectric.buildActivity(TemperatureActivity.class).setup();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 50 ms, about 5 seconds; idling runs the callbacks posted to the main
        // thread.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("lx").stream().anyMatch(l -> l.msg.equals(msg));
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog offer() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1.1", shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void newerVersionIsOfferedAndCancelMakesTheAppReady() throws Exception {
        start();
        click(offer(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(MyApplication.isReady);
    }

    @Test
    public void ignoredVersionIsNotOfferedAgain() throws Exception {
        start();
        AlertDialog first = offer();
        click(first, AlertDialog.BUTTON_NEUTRAL);
        // The ignore button stores the version code, 2, under serviceCode.
        assertEquals(2, main.get().getSharedPreferences("ignoreVersionCode", 0).getInt("serviceCode", 0));
        start();
        waitFor(() -> logged("noUpdate"));
        // The same dialog object means no second offer was shown.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedFetchReachesTheErrorCallbackAndTheAppGoesOn() throws Exception {
        // With the server down, the fetch fails with no response and the error callback runs.
        vendor.stop(0);
        start();
        waitFor(() -> logged("onCheckError"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main.get().isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void noCheckOutsideZhCn() {
        start();
        // Checked right after setup, without waiting.
        assertFalse(logged("onCheckStart"));
    }
}
