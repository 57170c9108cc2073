/*
 * Exercises the settings screen and the device list screen, and how the main screen reacts to what
 * is chosen there. main() keeps its controller in the static open list, which close() destroys;
 * from() builds the next activity from the intent a button click started, or from a plain intent
 * when no source activity is given. A seek bar is moved by calling its listener's start,
 * setProgress and stop in order, as a drag would. reset() restores TemperatureActivity and
 * SettingsAct statics, which survive between tests, and one test calls it midway to simulate a
 * fresh start.
 */
package com.norvadex.temperature;

import static com.norvadex.temperature.SettingsAct.*;
import static com.norvadex.temperature.TemperatureActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings screen and device list, opened as the main screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Holds only main-screen controllers, with index 0 being the first main screen a test opened.
     */
    static List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void reset() {
        android.animation.ValueAnimator.setDurationScale(0); // animations off: the searching pulse ends at once
        fahrenheit = networkMode = uploadEnabled = newReadingFlag = isHistoryMode = false;
        testSceneOne = true;
        feverThreshold = 45.0;
        healthThreshold = calibrationOffset = 0.0;
        lastRecordTime = 0L;
        deviceList.clear();
        // This is what the battery field shows when the current serial is not in the device list.
        placeholderText = "----%";
        TemperatureService.currentSerial = "0";
    }

    @After
    public void close() {
        for (ActivityController<?> c : open) c.pause().stop().destroy();
        open.clear();
    }

    static void idle(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    static TemperatureActivity main() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        open.add(Robolectric.buildActivity(TemperatureActivity.class).setup());
        // Idling for zero time runs tasks already posted without moving the clock.
        idle(0);
        return (TemperatureActivity) open.get(open.size() - 1).get();
    }

    /** Builds c as a's button starts it; a null: with the intent the settings button uses. */
    static <T extends Activity> ActivityController<T> from(Activity a, int button, Class<T> c) {
        // A null a must come with button 0, as the click step would otherwise call a method on
        // null.
        if (button != 0) a.findViewById(button).performClick();
        Intent i = a == null ? new Intent(app(), c) : shadowOf(a).getNextStartedActivity();
        // Fails early if the click launched some other screen than the one expected.
        assertEquals(c.getName(), i.getComponent().getClassName());
        ActivityController<T> r = Robolectric.buildActivity(c, i).setup();
        idle(0);
        return r;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SettingsAct settings() {
        return from(null, 0, SettingsAct.class).get();
    }

    static void drag(Activity s, int id, int progress) {
        SeekBar bar = s.findViewById(id);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener sees touch start, a programmatic change and touch end in that order, so
        // code that saves on release runs as after a real drag; setting the progress it already
        // has reports no change.
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
    }

    static String t(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int v(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static SharedPreferences p(String name) {
        return app().getSharedPreferences(name, 0);
    }

    /** The main screen takes reading r on its 3 s poll. */
    static void reading(double r) {
        currentTemperature = r;
        newReadingFlag = true;
        idle(3);
    }

    static org.achartengine.renderer.XYMultipleSeriesRenderer chart(com.norvadex.temperature.view.TemperatureChart c) throws Exception {
        // The renderer is private, so reflection is the only way to read the chart's axis range
        // and labels.
        java.lang.reflect.Field f = c.getClass().getDeclaredField("renderer");
        f.setAccessible(true);
        return (org.achartengine.renderer.XYMultipleSeriesRenderer) f.get(c);
    }

    @Test
    public void alarmBarsAndCalibrationAreStoredAndUsedByTheMainScreen() {
        // Each Set button shows its bar and becomes Save, and a second press hides it. Alarm bars
        // are in tenths of a degree, so 380 reads 38.00 °C, and precision position 23 means a +0.3
        // offset.
        SettingsAct s = from(main(), R.id.bt_setting, SettingsAct.class).get();
        Button fever = s.findViewById(R.id.bt_fever_alarm_set);
        fever.performClick();
        assertEquals(View.VISIBLE, v(s, R.id.temperature_bar1));
        assertEquals("Save", fever.getText().toString());
        drag(s, R.id.temperature_bar1, 380);
        fever.performClick();
        assertEquals(View.GONE, v(s, R.id.temperature_bar1));
        assertEquals("Set", fever.getText().toString());
        s.findViewById(R.id.bt_health_alarm_set).performClick();
        drag(s, R.id.temperature_bar2, 370);
        s.findViewById(R.id.bt_precision_set).performClick();
        assertEquals(View.VISIBLE, v(s, R.id.precision_bar));
        drag(s, R.id.precision_bar, 23);
        assertEquals("38.00°C", t(s, R.id.tv_feverAlarmTem));
        assertEquals("37.00°C", t(s, R.id.tv_healthAlarmTem));
        assertEquals("0.30°C", t(s, R.id.tv_precision_value));
        assertEquals(380, p("alarmTempSet").getInt("feverAlarmTem", 0));
        assertEquals(370, p("alarmTempSet").getInt("healthAlarmTem", 0));
        assertEquals(23, p("alarmTempSet").getInt("precision", 0));
        close();
        reset(); // the next start reads them back
        TemperatureActivity m = main();
        assertEquals(38.0, feverThreshold, 1e-9);
        assertEquals(37.0, healthThreshold, 1e-9);
        org.robolectric.shadows.ShadowSoundPool pool = shadowOf(m.soundPool);
        // 37.5 + 0.3 = 37.8 lies between the thresholds, so neither sound plays yet.
        reading(37.5);
        reading(37.75); // + 0.3 reaches the fever threshold
        assertTrue(pool.wasResourcePlayed(R.raw.fire));
        assertFalse(pool.wasResourcePlayed(R.raw.nokia));
        reading(36.7); // + 0.3 reaches the health threshold
        assertTrue(pool.wasResourcePlayed(R.raw.nokia));
    }

    @Test
    public void feverStaysAboveHealthAndValuesShowInFahrenheit() {
        fahrenheit = true;
        feverThreshold = 38.0;
        healthThreshold = 37.0;
        calibrationOffset = 0.5;
        SettingsAct s = settings();
        // Fahrenheit values convert the Celsius ones: 38.0 × 1.8 + 32 = 100.40, and a 0.5 offset
        // shows as 0.5 × 1.8 = 0.90.
        assertEquals("100.40℉", t(s, R.id.tv_feverAlarmTem));
        assertEquals("98.60℉", t(s, R.id.tv_healthAlarmTem));
        assertEquals("0.90℉", t(s, R.id.tv_precision_value));
        drag(s, R.id.temperature_bar1, 380); // touched and let go without moving: values stay
        drag(s, R.id.precision_bar, 25);
        assertEquals("100.40°F 0.90°F", t(s, R.id.tv_feverAlarmTem) + " " + t(s, R.id.tv_precision_value));
        assertEquals(0.5, calibrationOffset, 1e-9);
        assertEquals(25, p("alarmTempSet").getInt("precision", 0));
        // Health cannot reach fever: dragging it to 380 stores 379, and 37.9 × 1.8 + 32 = 100.22.
        drag(s, R.id.temperature_bar2, 380); // health up to fever
        assertEquals(379, p("alarmTempSet").getInt("healthAlarmTem", 0));
        assertEquals(37.9, healthThreshold, 1e-9);
        assertEquals("100.22°F", t(s, R.id.tv_healthAlarmTem));
        // Fever cannot drop to health: dragging it to 379 stores 380, one tenth above the 37.9
        // health value.
        drag(s, R.id.temperature_bar1, 379); // fever down to health
        assertEquals(380, p("alarmTempSet").getInt("feverAlarmTem", 0));
        assertEquals(38.0, feverThreshold, 1e-9);
        // Position 15 gives a -0.5 offset, shown as -0.90 °F.
        drag(s, R.id.precision_bar, 15);
        assertEquals(-0.5, calibrationOffset, 1e-9);
        assertEquals("-0.90°F", t(s, R.id.tv_precision_value));
    }

    @Test
    public void unitSpinnerSwitchesUnitAndMainScreenFollows() throws Exception {
        p("alarmTempSet").edit().putInt("feverAlarmTem", 380).putInt("healthAlarmTem", 370)
                .putInt("precision", 25).commit();
        TemperatureActivity m = main();
        SettingsAct s = from(m, R.id.bt_setting, SettingsAct.class).get();
        Spinner unit = s.findViewById(R.id.Spinner_tempUnit);
        assertEquals("38.00℃", t(s, R.id.tv_feverAlarmTem));
        // Position 0 is Fahrenheit and 1 is Centigrade; the choice is stored in the unit
        // preference and in the static flag at once.
        unit.setSelection(0);
        idle(0);
        assertEquals("Fahrenheit", p("tempUnit_prefernces").getString("tempUnit", ""));
        assertTrue(fahrenheit);
        assertEquals("100.40℉", t(s, R.id.tv_feverAlarmTem));
        assertEquals("98.60℉", t(s, R.id.tv_healthAlarmTem));
        assertEquals("0.90℉", t(s, R.id.tv_precision_value));
        open.get(0).pause().resume(); // back on the main screen
        // The main screen's resume relabels its auxiliary chart: the 40 °C line reads 40 × 1.8 +
        // 32 = 104.0.
        assertEquals("104.0", chart(m.auxChartView).getYTextLabels().get(40.0));
        reading(37.5); // 38.0 after calibration: 100.4 °F
        assertEquals(R.drawable.red_f, shadowOf(m.findViewById(R.id.temp4).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, v(m, R.id.temp0));
        unit.setSelection(1);
        idle(0);
        assertFalse(fahrenheit);
        assertEquals("38.00℃", t(s, R.id.tv_feverAlarmTem));
        close();
        // The flag is set the wrong way before restarting, so the assertion proves the start reads
        // Centigrade back from preferences.
        fahrenheit = true;
        main();
        assertFalse(fahrenheit);
    }

    @Test
    public void sceneSpinnerSetsRangeCheckAndChartRange() throws Exception {
        TemperatureActivity m = main();
        // In the Body scene 43.0 is flagged out of range, while the chart's upper bound still
        // grows to include it.
        reading(43.0);
        assertEquals(View.VISIBLE, v(m, R.id.tem_outofRange));
        assertEquals(43.0, chart(m.chartView).getYMax(), 0);
        Spinner scene = from(m, R.id.bt_setting, SettingsAct.class).get().findViewById(R.id.Spinner_test_scene);
        assertEquals("Body", scene.getSelectedItem());
        // Position 1 is stored under "position" and turns the range check off; the chart then
        // spans -10 to 90.
        scene.setSelection(1);
        idle(0);
        assertEquals(1, p("testSence_prefernces").getInt("position", 0));
        assertFalse(testSceneOne);
        open.get(0).pause().resume();
        reading(43.0);
        assertEquals(View.GONE, v(m, R.id.tem_outofRange));
        assertEquals(-10.0, chart(m.chartView).getYMin(), 0);
        assertEquals(90.0, chart(m.chartView).getYMax(), 0);
        close();
        // Set back to true so the restart must take the other scene from the stored position.
        testSceneOne = true;
        m = main();
        assertFalse(testSceneOne);
        assertEquals(90.0, chart(m.chartView).getYMax(), 0);
    }

    @Test
    public void networkSwitchesExcludeEachOtherAndLoginStateReadsUserName() {
        networkMode = true;
        SettingsAct s = settings();
        ImageView remote = s.findViewById(R.id.iv_remoteMod), up = s.findViewById(R.id.iv_dataup);
        // Opening settings with network mode already on shows the remote switch as on.
        assertSame(s.onIcon, remote.getDrawable());
        assertEquals("Not logged in", t(s, R.id.tv_login_state));
        // The two switches exclude each other: turning one on turns the other off and swaps both
        // icons.
        up.performClick();
        assertEquals("Upload on", ShadowToast.getTextOfLatestToast());
        assertTrue(uploadEnabled);
        assertFalse(networkMode);
        assertSame(s.onIcon, up.getDrawable());
        assertSame(s.offIcon, remote.getDrawable());
        remote.performClick();
        assertEquals("Remote data on", ShadowToast.getTextOfLatestToast());
        assertTrue(networkMode);
        assertFalse(uploadEnabled);
        assertSame(s.offIcon, up.getDrawable());
        remote.performClick();
        assertEquals("Remote data off", ShadowToast.getTextOfLatestToast());
        assertFalse(networkMode);
        up.performClick();
        up.performClick();
        assertEquals("Upload off", ShadowToast.getTextOfLatestToast());
        assertFalse(uploadEnabled);
        // Login state comes from userName in the user file, read when a fresh settings screen
        // opens.
        p("user").edit().putString("userName", "Ann").commit();
        assertEquals("Logged in", t(settings(), R.id.tv_login_state));
    }

    /**
     * Adds a device heard now, then broadcasts the equipment action so any open list or settings
     * screen refreshes.
     */
    static void device(String serial) {
        Map<String, String> d = new HashMap<>();
        d.put("serialNum", serial);
        d.put("time", "" + System.currentTimeMillis());
        deviceList.add(d);
        app().sendBroadcast(new Intent("com.norvadex.temperature.equipment"));
        idle(0);
    }

    @Test
    public void serialAndBatteryShowOnlyForAListedCurrentSerial() {
        // Serial and battery are shown only while the current serial is in the device list;
        // switching to an unlisted serial and resuming brings back the searching text and
        // placeholder.
        ActivityController<SettingsAct> c = from(null, 0, SettingsAct.class);
        SettingsAct s = c.get();
        assertEquals(s.getString(R.string.searching), t(s, R.id.tx_noSerial));
        TemperatureService.currentSerial = "0066051";
        placeholderText = "50%";
        device("0066051");
        assertEquals("0066051", t(s, R.id.tx_noSerial));
        assertEquals("50%", t(s, R.id.tv_battaryCapacity));
        TemperatureService.currentSerial = "0000007";
        c.pause().resume();
        assertEquals(s.getString(R.string.searching), t(s, R.id.tx_noSerial));
        assertEquals("----%", t(s, R.id.tv_battaryCapacity));
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingsAct s = settings();
        p("isLogin").edit().putBoolean("isLogin", true).commit();
        // Opened from settings, LoginAct gets the fromSetting extra and, despite the stored login
        // flag, does not finish.
        LoginAct l = from(s, R.id.rl_backToLogin, LoginAct.class).get();
        assertTrue(l.getIntent().getBooleanExtra("fromSetting", false));
        assertNotNull(l.findViewById(R.id.more_login_facebook));
        assertFalse(l.isFinishing());
        // Baby settings and check history both open HistoryAct, distinguished by the static
        // isHistoryMode flag: true for the first, false for the second.
        s.findViewById(R.id.rL_babySetting).performClick();
        assertEquals(HistoryAct.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(isHistoryMode);
        s.findViewById(R.id.rL_checkHistory).performClick();
        assertEquals(HistoryAct.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertFalse(isHistoryMode);
        s.findViewById(R.id.set_about).performClick();
        assertEquals(WebAct.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s = settings();
        s.findViewById(R.id.bt_backReturn).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void deviceListPicksASerialAndCloses() {
        TemperatureService.currentSerial = "0000011";
        device("0000011");
        device("0000022");
        ActivityController<SettingsAct> c = from(null, 0, SettingsAct.class);
        SettingsAct s = c.get();
        HardListActivity h = from(s, R.id.rl_spinner_serialNum, HardListActivity.class).get();
        ListView list = h.findViewById(R.id.myList);
        assertEquals(2, list.getCount());
        // Clicking a row makes its serial current and closes the list; settings shows it after
        // resume.
        shadowOf(list).performItemClick(1);
        assertEquals("0000022", TemperatureService.currentSerial);
        assertTrue(h.isFinishing());
        c.pause().resume();
        assertEquals("0000022", t(s, R.id.tx_noSerial));
    }

    @Test
    public void emptyDeviceListShowsNoHardAndRefreshes() {
        HardListActivity h = from(null, 0, HardListActivity.class).get();
        ListView list = h.findViewById(R.id.myList);
        // An empty device list shows a single noHard row, and clicking it leaves the current
        // serial at "0".
        assertEquals(h.getString(R.string.noHard), list.getItemAtPosition(0));
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("0", TemperatureService.currentSerial);
        assertTrue(h.isFinishing());
        h = from(null, 0, HardListActivity.class).get();
        list = h.findViewById(R.id.myList);
        // A device broadcast refreshes the already open list, and tapping the background closes
        // it.
        device("0000033");
        assertEquals("0000033", list.getItemAtPosition(0));
        h.findViewById(R.id.background).performClick();
        assertTrue(h.isFinishing());
    }
}
