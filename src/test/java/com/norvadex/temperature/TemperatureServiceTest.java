/*
 * Runs TemperatureService under Robolectric with a shadow Bluetooth adapter. It feeds hand-built
 * advertisements to the LE scan callback the service registers, then checks the static fields the
 * service writes, along with its broadcasts, notification and restart. setUp resets those statics
 * and then creates and starts a fresh service before each test, so the callback exists before
 * adv() runs.
 */
package com.norvadex.temperature;

import static com.norvadex.temperature.SettingsAct.*;
import static com.norvadex.temperature.TemperatureActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import java.util.UUID;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** The scanning service, handed the thermometer's advertisements through the callback it registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TemperatureServiceTest.ScanRecorder.class)
public class TemperatureServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<TemperatureService> service;

    /** Keeps the UUIDs a scan was started with. */
    @Implements(BluetoothAdapter.class)
    public static class ScanRecorder extends ShadowBluetoothAdapter {
        /**
         * Static, so the test can read the last scan filter without reaching the shadow object.
         */
        static UUID[] uuids;

        @Implementation
        protected boolean startLeScan(UUID[] u, BluetoothAdapter.LeScanCallback cb) {
            uuids = u;
            // Calling through keeps the callback that adv() later fetches.
            return super.startLeScan(u, cb);
        }
    }

    @Before
    public void start() {
        deviceList.clear();
        placeholderText = "----%";
        TemperatureService.currentSerial = "0";
        newReadingFlag = false;
        currentTemperature = 0;
        // BLE support must be on before the service starts; the second test shows the toast
        // without it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter.getDefaultAdapter().enable();
        service = Robolectric.buildService(TemperatureService.class, new Intent(app, TemperatureService.class)).create();
        // create() does not call onStartCommand, so it is called here.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(service.getIntent(), 0, 1));
    }

    /** Byte 7 type, 8 = 0xFF, 9-11 serial, 12-13 value, 14 battery. */
    void adv(int type, int serial, int value, int battery) {
        // Bytes 0-6 are a flags element and a service UUID list holding 0x1809 (9, 24
        // little-endian), the UUID the scan filters on.
        byte[] r = {2, 1, 6, 3, 3, 9, 24, (byte) type, -1, (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial,
            (byte) (value >> 8), (byte) value, (byte) battery};
        BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
        // Every call uses one address, so thermometers differ only by serial.
        shadowOf(ad).getSingleLeScanCallback().onLeScan(ad.getRemoteDevice("00:11:22:33:44:55"), -50, r);
    }

    @Test
    public void scansInTheForegroundAndFollowsTheFirstThermometer() {
        assertArrayEquals(new UUID[] {UUID.fromString("00001809-0000-1000-8000-00805f9b34fb")}, ScanRecorder.uuids);
        ShadowService s = shadowOf(service.get());
        Notification n = s.getLastForegroundNotification();
        assertEquals(1, s.getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.notice_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(TemperatureActivity.class.getName(),
            shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        adv(1, 0x410203, 3650, 80); // the serial keeps the low 6 bits of byte 9: 0x010203
        // 0x010203 = 65536 + 512 + 3 = 66051, padded to seven digits.
        assertEquals("0066051 0066051", TemperatureService.currentSerial + " " + deviceList.get(0).get("serialNum"));
        // Type 1 divides by 100, so 3650 gives 36.5; battery 80 giving 50% fits a scale from 60 to
        // 100.
        assertEquals("36.5 true 50%", currentTemperature + " " + newReadingFlag + " " + placeholderText);
        // One broadcast per newly listed serial.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        newReadingFlag = false;
        adv(1, 7, 3900, 100); // a second thermometer is listed, its reading ignored
        assertEquals("0000007", deviceList.get(1).get("serialNum"));
        // Only the first serial is followed.
        assertEquals("36.5 false", currentTemperature + " " + newReadingFlag);
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        adv(1, 0x010203, 3700, 100); // known: no new entry, no broadcast
        assertEquals(2, deviceList.size());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        // A known serial still updates the reading.
        assertEquals(37.0, currentTemperature, 0);

        service.destroy();
        // Destroying the service starts it again.
        assertEquals(TemperatureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutBluetoothLeItSaysSoAndKeepsRunning() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        TemperatureService s = Robolectric.buildService(TemperatureService.class).create().get();
        // This instance is built after the feature was turned off, and it still returns
        // START_STICKY.
        assertEquals(Service.START_STICKY, s.onStartCommand(service.getIntent(), 0, 2));
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decodesUnitsNegativesAndBattery() {
        String got = "";
        int[][] typeValue = {{6, 4736}, {6, 4740}, {6, 0xFF00}, {1, 3695}, {1, 0xFFFF}, {1, 0xFF00}, {1, 0xFE0C}};
        for (int[] x : typeValue) {
            adv(x[0], 1, x[1], 100);
            got += currentTemperature + " ";
        }
        // Type 6 fits a signed value over 128 (4736 gives 37.0, 0xFF00 = -256 gives -2.0), and
        // type 1 a signed value over 100 (0xFE0C = -500 gives -5.0).
        assertEquals("37.0 37.0 -2.0 36.95 -0.01 -2.56 -5.0 ", got);
        String shown = "";
        for (int battery : new int[] {200, 100, 60}) {
            adv(1, 1, 3700, battery);
            shown += placeholderText + " ";
        }
        // 200 is capped at 100%, and 60 gives 0%.
        assertEquals("100% 100% 0% ", shown);
    }
}
