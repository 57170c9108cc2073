/*
 * Runs a sticky foreground service that keeps a Bluetooth LE scan going and decodes thermometer
 * advertisements. onStartCommand calls initBluetooth to build the scan callback, then starts the
 * scan and pins a notification that opens TemperatureActivity. Each scan record is decoded into a
 * seven-digit serial number and recorded in SettingsAct.deviceList. When the serial matches
 * currentSerial, the record is also turned into a temperature and a battery level, published
 * through static fields on TemperatureActivity and SettingsAct. onDestroy stops the scan and
 * starts the service again.
 */
package com.norvadex.temperature;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 测温后台服务
 */
public class TemperatureService extends Service {
	private BluetoothAdapter bluetoothAdapter;

	private Intent equipmentIntent = new Intent("com.norvadex.temperature.equipment");

	public static boolean running = false;
	public BluetoothAdapter.LeScanCallback scanCallback;
	double temperature = 0;
	/**
	 * "0" means no board has been chosen yet; the first scan record that arrives sets it to that
	 * record's serial.
	 */
	public static String currentSerial = "0"; // 板号
	/**
	 * Keeps this placeholder until a reading that carries a battery byte arrives.
	 */
	public String battery = "----%";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e("haha", "服务被启动了");
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		initBluetooth();
		Log.d("haha", "ispermission == 成功" + "----");
		// initBluetooth must run first because it creates scanCallback; without Bluetooth LE or
		// an adapter it leaves both null and there is no scan. The scan only reports devices that
		// advertise one of serviceUuids.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.startLeScan(serviceUuids, scanCallback);
		}
		Intent notificationIntent = new Intent(this, TemperatureActivity.class); // 启动的界面
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		@SuppressWarnings("deprecation")
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentText(getString(R.string.notice_text));// 设置通知栏的文本
		builder.setContentTitle(getString(R.string.notice_title));// 设置通知栏的，标题
		builder.setSmallIcon(R.drawable.icon);// 设置通知栏的图标
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);// 设置通知栏的点击事件，最基本用法
		// startId also serves as the notification id.
		startForeground(startId, builder.build()); // 设置为常驻通知栏

		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.e("haha", "服务被关闭了");
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
		Intent intent = new Intent();
		intent.setClass(this, TemperatureService.class);
		// The service starts itself again while being destroyed, so stopping it does not end the
		// scanning: the new instance starts its own scan.
		this.startService(intent);
		super.onDestroy();
	}

	UUID serviceUuids[] = {
			UUID.fromString("00001809-0000-1000-8000-00805f9b34fb"),
	};

	private void initBluetooth() {
		Log.e("haha", "init");
		// Each failure shows a toast and leaves scanCallback null; a disabled adapter only
		// triggers a warning, and the callback is still built.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
		} else {
			final BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = btManager.getAdapter();
			if (bluetoothAdapter == null) {
				Toast.makeText(this, R.string.notSupport_Bluetooth, Toast.LENGTH_SHORT).show();
			} else {
				if (!bluetoothAdapter.isEnabled()) {
					Toast.makeText(this, R.string.bluetooth_notOpen, Toast.LENGTH_LONG).show();
				}
				scanCallback = new BluetoothAdapter.LeScanCallback() {
					@Override
					public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
						Log.e("lx", "receive a scan response " + device.getAddress());
						// Records shorter than 12 bytes do not hold the serial bytes, so they are
						// dropped.
						if (scanRecord == null || scanRecord.length < 12) {
							return;
						}
						// The serial is the low 6 bits of byte 9 followed by bytes 10 and 11; for
						// example, 0x01 0x02 0x03 gives 66051, padded to "0066051". The largest
						// value, 4194303, has 7 digits, so padding always yields exactly 7.
						long serialNumLong = (scanRecord[9] & 0x3f) * 0x10000L
								+ (scanRecord[10] & 0xff) * 0x100L + (scanRecord[11] & 0xff);
						String serialNumStr = "" + serialNumLong;
						long currentTimeMillis = System.currentTimeMillis();
						while (serialNumStr.length() < 7) {
							serialNumStr = "0" + serialNumStr;
						}
						boolean newDevice = true;
						// Every entry with this serial gets its time refreshed, and any match
						// marks the device as already known.
						if (SettingsAct.deviceList.size() != 0) {
							for (int i = 0; i < SettingsAct.deviceList.size(); i++) {
								Map<String, String> deviceEntry = SettingsAct.deviceList.get(i);
								if (deviceEntry.get("serialNum").equals(serialNumStr)
										) {
									deviceEntry.put("time", String.valueOf(currentTimeMillis));
									newDevice = false;
								}
							}
						}
						if (currentSerial.equals("0")) {// 如果为0，说明没有获取板号
							currentSerial = serialNumStr;// 0需要先获取板号
						}
						// Only the current board produces readings; other serials only update the
						// device list.
						if (serialNumStr.equals(currentSerial)) {// 每块板只取一个设备
							if (scanRecord.length > 13 && scanRecord[8] == (byte) 0xFF) { // 这个是体温计
								long rawTemperature = 0;
								// Bytes 12 and 13 form a big-endian value; with the sign bit clear
								// it is used as is, for example 0x0E 0x80 gives 3712.
								if ((scanRecord[12] & 0x80) == 0) {
									rawTemperature = (scanRecord[12] & 0xff) * 0x100L
											+ (scanRecord[13] & 0xff);
								} else {
									Log.e("haha", "#######值为负数");
									// With the sign bit set, the value is negated by hand: 0xFF
									// 0xFE gives 2, then -2. A zero low byte needs a borrow from
									// the high byte, so 0xFF 0x00 gives 256, then -256.
									if ((scanRecord[13] & 0xff) == 0) {
										rawTemperature = (~(scanRecord[12] - 0x01) & 0x7F) * 0x100L
												+ (scanRecord[13] & 0xff);
									} else {
										rawTemperature = (~(scanRecord[12]) & 0x7f) * 0x100L
												+ (~(scanRecord[13] - 0x01) & 0xFF);
									}
									rawTemperature = -rawTemperature;
								}

								// Type 0x06 uses units of 1/128, cut to one decimal: 4736 gives
								// 37.0. Other types use 1/100 cut to two decimals: 3695 gives
								// 36.95. The cut truncates toward zero; for 1/100 the floating-point
								// noise is rounded off first, so 3780 gives 37.8, not 37.79.
								if (scanRecord[7] == 0x06) {
									Log.e("haha", "#######老版本温度计");
									temperature = (rawTemperature / 128.00);
									// 0.1抹零,留一位小数
									temperature = ((int) (temperature * 10)) / 10.0;
								
								} else {
									temperature = (rawTemperature / 100.00);
									// 0.01抹零,留两位小数
									temperature = Math.round(temperature * 1000000) / 10000 / 100.0;
									if (scanRecord.length > 14) {
										// The battery byte is capped at 100 and then mapped
										// linearly: 60 gives 0%, 80 gives 50% and 100 gives 100%.
										int batt = scanRecord[14] & 0xff;
										batt = batt > 100 ? 100 : batt;
										batt = (int) ((batt / 100.0 * 3000.0 - 1800.0) / 1200 * 100);
										battery = batt + "%";
										SettingsAct.placeholderText = battery;
									}
								}

								Log.e("haha", "serial " + currentSerial + " tempratur=" + temperature);
								// newReadingFlag tells the activity that a fresh value is waiting
								// in currentTemperature.
								TemperatureActivity.currentTemperature = temperature;
								TemperatureActivity.newReadingFlag = true;
							}
						}
						// Serial 0 is never added; a new serial is stored with its time, and
						// equipmentIntent is broadcast so listeners can refresh.
						if (newDevice && (serialNumLong != 0)) {
							Map<String, String> deviceEntry = new HashMap<String, String>();
							deviceEntry.put("serialNum", serialNumStr);
							deviceEntry.put("time", String.valueOf(currentTimeMillis));
							SettingsAct.deviceList.add(deviceEntry);
							Log.e("haha", "添加设备号进集合--" + serialNumStr);
							sendBroadcast(equipmentIntent);
						}
					}
				};
			}
		}

	}

}
