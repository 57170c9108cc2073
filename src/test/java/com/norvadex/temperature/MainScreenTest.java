/*
 * Drives the main temperature screen under Robolectric the way a user reaches it: LoginAct
 * forwards to it, the location permission and the Bluetooth LE adapter are faked, and readings
 * arrive through the adapter's single registered LE scan callback. reset puts
 * TemperatureActivity's static state back before each test because those fields outlive any one
 * activity. start builds the screen from the intent LoginAct fired and, when the permission is
 * granted, runs the service the screen asked for. Other helpers advance the main looper so the 3 s
 * poll runs, then check digit images by drawable id, chart series through reflection, and rows
 * saved in FinalDb.
 */
package com.norvadex.temperature;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static com.norvadex.temperature.R.drawable.*;
import static com.norvadex.temperature.TemperatureActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.norvadex.temperature.javaBean.*;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The main screen as a user runs it, fed by the scan callback. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the screen under test; tests that close the screen themselves set it to null
     * so end does not tear it down a second time.
     */
    ActivityController<TemperatureActivity> c;
    TemperatureActivity m;

    @Before
    public void reset() {
        // These statics survive between tests in one JVM, so each test starts from Fahrenheit
        // display, the first test scene, no offset and no babies.
        babies = new ArrayList<>();
        babyCounter = 0;
        networkMode = uploadEnabled = newReadingFlag = false;
        fahrenheit = testSceneOne = true;
        currentTemperature = calibrationOffset = lastRecordTime = 0;
        // Other tests add devices to this shared list, and the no-signal test counts its entries.
        SettingsAct.deviceList.clear();
        TemperatureService.currentSerial = "0";
        // Declaring the LE feature and enabling the adapter lets the screen and the service take
        // their Bluetooth path instead of bailing out.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ShadowChoreographer.setPaused(true); // else the searching animation fast-forwards the clock
    }

    @After
    public void end() {
        if (c != null) c.pause().stop().destroy();
    }

    /**
     * Writes an int into a named preference file; tests call it before start so the screen reads
     * the value while it is created.
     */
    void pref(String file, String key, int v) {
        app.getSharedPreferences(file, 0).edit().putInt(key, v).commit();
    }

    /**
     * granted decides whether the coarse location permission exists before launch; without it the
     * screen must request it and no service start is expected.
     */
    void start(boolean granted) {
        if (granted) shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // With the stored login flag LoginAct starts the main screen at once, and that recorded
        // intent is what the screen is built from.
        app.getSharedPreferences("isLogin", 0).edit().putBoolean("isLogin", true).commit();
        Intent next = shadowOf(Robolectric.buildActivity(LoginAct.class).create().get()).getNextStartedActivity();
        c = Robolectric.buildActivity(TemperatureActivity.class, next).create().start().resume();
        m = c.get();
        if (granted) {
            // Robolectric only records the service start, so the test checks its target class and
            // then creates the service and sends it one start command by hand.
            Intent i = shadowOf(app).getNextStartedService();
            assertEquals(TemperatureService.class.getName(), i.getComponent().getClassName());
            Robolectric.buildService(TemperatureService.class, i).create().startCommand(0, 1);
        }
    }

    /**
     * Rounds the value to hundredths of a degree Celsius and writes it high byte first at
     * positions 12 and 13: 37.5 gives 3750, stored as 14 and -90. Every read uses the same device
     * address with signal strength -40, then idles 3 s so the screen's poll takes the reading.
     */
    void read(double celsius) {
        int v = (int) Math.round(celsius * 100);
        byte[] r = {0, 0, 0, 0, 0, 0, 0, 1, -1, 0, 0, 1, (byte) (v >> 8), (byte) v, 100};
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ad).getSingleLeScanCallback().onLeScan(ad.getRemoteDevice("00:11:22:33:44:55"), -40, r);
        idle(3000);
    }

    void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks the six digit views left to right against drawable ids; a 0 in want skips that place,
     * and places past want's length are not checked.
     */
    void digits(int... want) {
        int[] ids = {R.id.temp0, R.id.temp1, R.id.temp2, R.id.temp3, R.id.temp4, R.id.temp5};
        for (int i = 0; i < want.length; i++)
            if (want[i] != 0) assertEquals(want[i], shadowOf(m.findViewById(ids[i]).getBackground()).getCreatedFromResId());
    }

    String str(int id) {
        return app.getString(id);
    }

    String text(int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * would throw NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Tries up to 130 rounds of a 20 ms real sleep plus a 15 ms looper idle, about 4.5 s in all,
     * giving the chart's worker thread time to fill the series, then requires exactly n points.
     */
    org.achartengine.model.XYSeries curve(int n) throws Exception {
        org.achartengine.model.XYSeries s = (org.achartengine.model.XYSeries) field(m.chartView, "series");
        for (int i = 0; i < 130 && s.getItemCount() < n; i++) {
            Thread.sleep(20);
            idle(15);
        }
        assertEquals(n, s.getItemCount());
        return s;
    }

    /**
     * Shifts the current time by whole days of 86,400,000 ms and formats it in the default time
     * zone, the same form as the date label and saved rows.
     */
    static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void liveReadingShowsCalibratedDigits() {
        // Precision 25 is the slider position behind the +0.5 offset; in the settings tests 23
        // gives +0.3 and 15 gives -0.5.
        pref("alarmTempSet", "precision", 25);
        start(true);
        read(37.5); // +0.5 calibration = 38.0 C = 100.4 F
        // The leading digit view appears because 100.4 °F has three integer digits.
        assertEquals(View.VISIBLE, m.findViewById(R.id.temp0).getVisibility());
        digits(red_1, red_0, red_0, red_4, red_f);
        assertEquals(str(R.string.data_local), text(R.id.data_source));
    }

    @Test
    public void bodySceneRangeAndMinusSign() {
        // Centigrade comes from the stored unit preference; in the first scene 28.0 is flagged out
        // of range while its digits are still drawn, and 36.5 clears the flag.
        app.getSharedPreferences("tempUnit_prefernces", 0).edit().putString("tempUnit", "Centigrade").commit();
        start(true);
        read(28.0);
        assertEquals(View.VISIBLE, m.outOfRangeView.getVisibility());
        assertEquals(str(R.string.tem_outofRange), text(R.id.tem_outofRange));
        digits(0, red_2, red_9, red_8, red_c);
        read(36.5);
        assertEquals(View.GONE, m.outOfRangeView.getVisibility());
        read(37.8);
        digits(0, red_3, red_7, red_8, red_c, red_0);
        // With the other scene there is no range check and negatives get a minus image: -5.5 puts
        // it in the second view, while -15.5 needs the first view for it.
        testSceneOne = false;
        read(-5.5);
        digits(0, red_, red_5, red_5);
        read(-15.5);
        digits(red_, red_1, red_5, red_5);
    }

    @Test
    public void fifteenSilentPollsShowNoSignalAndDropTheDevice() {
        start(true);
        read(36.5);
        // Cleared so that the first broadcast recorded afterwards is the one sent when the device
        // is dropped.
        shadowOf(app).clearBroadcastIntents();
        // Fourteen further 3 s polls without a new reading leave the screen and the device list
        // unchanged; only the stale time stamp set next makes the fifteenth poll drop the device,
        // broadcast the equipment action, toast no signal and show dashes.
        idle(42000);
        assertEquals(View.GONE, m.outOfRangeView.getVisibility());
        assertEquals(1, SettingsAct.deviceList.size());
        // the poll reads the wall clock, which idling does not move: last heard 45 s ago
        SettingsAct.deviceList.get(0).put("time", "" + (System.currentTimeMillis() - 45000));
        idle(3000);
        assertEquals(0, SettingsAct.deviceList.size());
        assertEquals("com.norvadex.temperature.equipment", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(str(R.string.noSignal), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.noSignal), text(R.id.tem_outofRange));
        assertEquals(View.VISIBLE, m.outOfRangeView.getVisibility());
        digits(0, red_line, red_line, red_line);
    }

    @Test
    public void permissionIsAskedForAndItsAnswerHandled() {
        // Without the permission the screen requests it with request code 0 and starts no service.
        start(false);
        ShadowActivity.PermissionsRequest req = shadowOf(m).getLastRequestedPermission();
        assertEquals(0, req.requestCode);
        assertArrayEquals(new String[] {ACCESS_COARSE_LOCATION}, req.requestedPermissions);
        assertNull(shadowOf(app).getNextStartedService());
        // A granted answer starts the service, and a denied one shows the failure toast.
        m.onRequestPermissionsResult(0, req.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(app).getNextStartedService());
        m.onRequestPermissionsResult(0, req.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.bluetooth_permission_failed), ShadowToast.getTextOfLatestToast());

        // Once a rationale is due, restarting the screen opens a dialog: the positive button asks
        // again, so a new request object is recorded, and the negative one shows the failure
        // toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        c.stop().restart();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertNotSame(req, shadowOf(m).getLastRequestedPermission());
        c.stop().restart();
        // Cleared so the toast check cannot match the one left by the earlier denial.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertEquals(str(R.string.bluetooth_permission_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmsSoundByThresholdAndTheIconTogglesThem() {
        // Thresholds are stored in tenths of a degree: 380 is 38.0 °C for fever and 355 is 35.5 °C
        // for the low alarm.
        pref("alarmTempSet", "feverAlarmTem", 380);
        pref("alarmTempSet", "healthAlarmTem", 355);
        start(true);
        ShadowSoundPool sound = shadowOf(m.soundPool);
        read(36.5);
        read(38.0);
        assertTrue(sound.wasResourcePlayed(R.raw.fire));
        read(35.5);
        assertTrue(sound.wasResourcePlayed(R.raw.nokia));
        // A reading between the two thresholds stops the playing sound and leaves stream id 0.
        read(37.0);
        assertEquals(0, m.soundStreamId);
        read(39.0);
        // Tapping the icon while the alarm sounds stops it and shows alarm_red_c; in that state a
        // fever reading plays nothing, and a second tap brings back alarm_red.
        m.alarmIcon.performClick();
        assertEquals(0, m.soundStreamId);
        assertEquals(alarm_red_c, shadowOf(m.alarmIcon.getDrawable()).getCreatedFromResId());
        sound.clearPlayed();
        read(39.0);
        assertFalse(sound.wasResourcePlayed(R.raw.fire));
        m.alarmIcon.performClick();
        assertEquals(alarm_red, shadowOf(m.alarmIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void readingsAreKeptSavedOnPauseAndDrawnAtNextStart() throws Exception {
        start(true);
        read(38.0);
        assertEquals(38.0, curve(2).getY(1), 0);
        // Thirty identical 36.5 readings add no chart point, so 37.0 becomes only the third point.
        // The row saved on pause holds just 38.0 and 37.0: maximum 38.0, last 37.0, average (38.0
        // + 37.0) / 2 = 37.5.
        for (int i = 0; i < 30; i++) read(36.5);
        read(37.0);
        assertEquals(37.0, curve(3).getY(2), 0);
        c.pause();
        net.tsz.afinal.FinalDb db = net.tsz.afinal.FinalDb.create(app);
        List<Temperature> rows = db.findAllByWhere(Temperature.class, "");
        assertEquals(1, rows.size());
        Temperature t = rows.get(0);
        assertEquals(babies.get(0).getWhich(), t.getWhich());
        assertEquals("38.0 37.0 37.5 " + day(0), t.getMaxtemp() + " " + t.getEndtemp() + " " + t.getAveragetemp() + " " + t.getDate());
        assertEquals("38.0,37.0,", t.getTemperaturelist());
        // The time list holds epoch milliseconds, one per point, and the row's start and end times
        // are their HH:mm forms.
        String[] times = t.getTimelist().split(",");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm ");
        assertEquals(hm.format(new Date(Long.parseLong(times[0]))) + hm.format(new Date(Long.parseLong(times[1]))),
            t.getStartTime() + " " + t.getEndtime() + " ");
        // The worker is fetched before destroy so the test can check that the chart's thread ends
        // within 2 s of the screen going away.
        Thread worker = (Thread) field(m.chartView, "worker");
        c.stop().destroy();
        c = null;
        worker.join(2000);
        assertFalse(worker.isAlive());

        // A row whose first field differs from the current baby's, with a 39.9 point at the same
        // time, must not show up. The restarted screen draws only the two saved points, with x as
        // the hour of the day, between 0 and 24.
        db.save(new Temperature("another baby", "", "", "", "", "", "", "", times[0] + ",", "39.9,"));
        start(false);
        org.achartengine.model.XYSeries s = curve(2);
        assertEquals("38.0 37.0", s.getY(0) + " " + s.getY(1));
        assertTrue(s.getX(0) >= 0 && s.getX(1) < 24);
    }

    @Test
    public void dayButtonsMoveTheDateAndTheCurveRange() throws Exception {
        start(false);
        org.achartengine.renderer.XYMultipleSeriesRenderer r = (org.achartengine.renderer.XYMultipleSeriesRenderer) field(m.chartView, "renderer");
        // Each day button moves the date label by one day and the x range by 24 hours from today:
        // yesterday covers -24 to 0, tomorrow 24 to 48.
        m.yesterdayButton.performClick();
        assertEquals(day(-1), text(R.id.tv_date));
        assertEquals("-24.0 0.0", r.getXMin() + " " + r.getXMax());
        m.nextDayButton.performClick();
        m.nextDayButton.performClick();
        assertEquals(day(1), text(R.id.tv_date));
        assertEquals("24.0 48.0", r.getXMin() + " " + r.getXMax());
        // 950 backward taps stop at 900 days back, and 950 forward taps stop at 30 days ahead,
        // where the range ends at 31 × 24 = 744 hours.
        for (int i = 0; i < 950; i++) m.yesterdayButton.performClick();
        assertEquals(day(-900), text(R.id.tv_date));
        assertEquals(-900 * 24, r.getXMin(), 0);
        for (int i = 0; i < 950; i++) m.nextDayButton.performClick();
        assertEquals(day(30), text(R.id.tv_date));
        assertEquals(31 * 24, r.getXMax(), 0);
    }

    @Test
    public void firstStartMakesTheDefaultBabyShownAndSaved() {
        // With no baby stored, the first start creates the default baby, dated 2015-01-01 and
        // marked current, and shows the photo decoded from the file path stored on it.
        start(false);
        Baby b = babies.get(0);
        assertEquals(str(R.string.default_baby), text(R.id.tv_baby));
        assertEquals(text(R.id.tv_baby) + " 2015-01-01 true", b.getName() + " " + b.getData() + " " + b.isIscurrent());
        String photo = shadowOf(((BitmapDrawable) m.babyPhotoView.getDrawable()).getBitmap()).getDescription();
        assertTrue(photo.contains("Bitmap for file:" + b.getImage()));
        // The baby area opens HistoryAct and the settings button opens SettingsAct.
        m.babyLayout.performClick();
        assertEquals(HistoryAct.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.settingsButton.performClick();
        assertEquals(SettingsAct.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // Destroying the screen saves the baby, so exactly one current Baby row must be stored.
        c.pause().stop().destroy();
        c = null;
        List<Baby> saved = net.tsz.afinal.FinalDb.create(app).findAll(Baby.class);
        assertEquals(1, saved.size());
        assertEquals(b.getWhich(), saved.get(0).getWhich());
        assertTrue(saved.get(0).isIscurrent());
    }
}
