/*
 * Runs the main screen against a local HttpServer started by VendorServer; the JVM's http proxy
 * properties point at that server, so URL requests to the vendor host reach it. Tests switch
 * upload or network mode by tapping switches on a real SettingsAct, feed readings through the
 * activity's static fields, and advance the looper in 3 s polls. They then poll until the screen
 * shows the value fetched back, read from digit drawable ids. setUp and tearDown reset the statics
 * and proxy properties, which would otherwise carry over into the next test.
 */
package com.norvadex.temperature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.norvadex.temperature.util.DateUtil;
import com.sun.net.httpserver.HttpServer;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import server.VendorServer;

/** Network-priority mode and automatic upload against the vendor server stand-in (Celsius). */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * A drawable's index in this list is its digit, so indexOf maps a view's image back to a
     * number, giving -1 for any other image.
     */
    static final List<Integer> DIGITS = Arrays.asList(R.drawable.red_0, R.drawable.red_1, R.drawable.red_2,
            R.drawable.red_3, R.drawable.red_4, R.drawable.red_5, R.drawable.red_6, R.drawable.red_7,
            R.drawable.red_8, R.drawable.red_9);
    Context app = RuntimeEnvironment.getApplication();
    HttpServer vendor;
    ActivityController<TemperatureActivity> main;
    TemperatureActivity a;

    @Before
    public void setUp() throws Exception {
        android.animation.ValueAnimator.setDurationScale(0); // animations off: the searching pulse ends at once
        TemperatureActivity.networkMode = TemperatureActivity.uploadEnabled = false;
        TemperatureActivity.newReadingFlag = TemperatureActivity.fahrenheit = false;
        TemperatureActivity.uploadCounter = 0;
        // Port 0 lets the system choose a free port; the port actually bound is what the proxy
        // setting uses.
        vendor = VendorServer.start(0);
        // With a plain http proxy set, every http URL opened in this JVM goes to the local server
        // whatever its host, including the host used by otherPhoneUploads.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + vendor.getAddress().getPort());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        main = Robolectric.buildActivity(TemperatureActivity.class).setup();
        a = main.get();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        // A static threshold lowered by the fever test would leak into later tests, so it is put
        // back to 45.0.
        TemperatureActivity.feverThreshold = 45.0;
        vendor.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    void login() {
        app.getSharedPreferences("user", 0).edit().putString("userId", "u1").commit();
    }

    /** The user taps a switch in the settings screen. */
    void toggle(int id) {
        // Opens a separate settings screen, taps the switch and closes it; the switch changes
        // static mode flags that the main screen reads on its next poll.
        ActivityController<SettingsAct> s = Robolectric.buildActivity(SettingsAct.class).setup();
        s.get().findViewById(id).performClick();
        s.pause().stop().destroy();
    }

    void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    void reading(double value) {
        // Bypasses Bluetooth: the value and the new-reading flag are set directly, and the next 3
        // s poll consumes them.
        TemperatureActivity.currentTemperature = value;
        TemperatureActivity.newReadingFlag = true;
        tick();
    }

    void refreshUntil(BooleanSupplier done) throws Exception {
        // Up to 50 rounds of a 100 ms real sleep and one poll give network work on other threads
        // time to post back; the test fails if the condition is still false.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            tick();
        }
        assertTrue(done.getAsBoolean());
    }

    String digit(int id) {
        View v = a.findViewById(id);
        // Hidden views yield an empty string, so shown() for 37.1 is "3" + "7" + "." + "1".
        return v.getVisibility() != View.VISIBLE ? ""
                : "" + DIGITS.indexOf(shadowOf(v.getBackground()).getCreatedFromResId());
    }

    String shown() {
        return digit(R.id.temp1) + digit(R.id.temp2) + "." + digit(R.id.temp3);
    }

    String source() {
        return ((TextView) a.findViewById(R.id.data_source)).getText().toString();
    }

    boolean toasted(int id) {
        return ShadowToast.showedToast(app.getString(id));
    }

    /** Another phone of the same user uploads a reading taken minutesAgo. */
    void otherPhoneUploads(int hundredths, int minutesAgo) throws Exception {
        // Values are in hundredths, so 3650 is 36.5; minutesAgo moves the time stamp back, and 21
        // minutes makes the reading count as expired below.
        String time = DateUtil.formatDateTime(System.currentTimeMillis() - minutesAgo * 60000L);
        new URL("http://thermometer.vendor.example/upNewThermometer.php?userName=u1&babyName=Baby&value="
                + hundredths + "&time=" + time).openStream().close();
    }

    @Test
    public void uploadedReadingComesBackInNetworkMode() throws Exception {
        login();
        toggle(R.id.iv_dataup);
        reading(36.2);
        reading(37.12); // every other reading is uploaded: only this one, as 3712
        reading(38.1);
        assertEquals("Local", source());
        toggle(R.id.iv_remoteMod);
        // A hundredths digit of 2 in temp5 shows the fetched value kept 37.12, not just the 37.1
        // in the main digits.
        refreshUntil(() -> source().equals("Network") && shown().equals("37.1") && digit(R.id.temp5).equals("2"));
    }

    @Test
    public void networkModeShowsFreshReadingsOnly() throws Exception {
        login();
        toggle(R.id.iv_remoteMod);
        otherPhoneUploads(3650, 0);
        refreshUntil(() -> shown().equals("36.5"));
        assertEquals("Network", source());
        // The fetched value is also appended once to the activity's list of temperatures.
        assertEquals(Arrays.asList(36.5), a.temperatureValues);
        otherPhoneUploads(3800, 21);
        refreshUntil(() -> toasted(R.string.receiveExpiredData));
        // After the expired-data toast the display falls back to 0.0 instead of showing the old
        // 38.0.
        assertEquals("0.0", shown());
        otherPhoneUploads(3700, 0);
        refreshUntil(() -> shown().equals("37.0"));
        // With the server gone the request fails, which brings the network toast and again a 0.0
        // display.
        vendor.stop(0);
        refreshUntil(() -> "Please check you network".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.0", shown());
    }

    @Test
    public void feverAlarmSoundsInNetworkMode() throws Exception {
        login();
        toggle(R.id.iv_remoteMod);
        // The threshold is lowered so the fetched 39.0 is above it and the fire sound must play.
        TemperatureActivity.feverThreshold = 38.0;
        otherPhoneUploads(3900, 0);
        refreshUntil(() -> shadowOf(a.soundPool).wasResourcePlayed(R.raw.fire));
    }

    @Test
    public void withoutStoredUserNothingIsSentOrFetched() throws Exception {
        toggle(R.id.iv_dataup);
        reading(37.5);
        reading(37.5);
        assertTrue(toasted(R.string.uploadNeedRegister));
        toggle(R.id.iv_remoteMod);
        tick();
        assertTrue(toasted(R.string.remoteNeedRegister));
        // Gives any background request time to finish, then runs whatever it posted, and the
        // source label must still read Local.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Local", source());
    }
}
