/*
 * Runs the main thermometer screen. It loads the saved unit, alarm and calibration preferences and
 * the list of babies, then builds two charts and starts refreshTask on a Handler every
 * refreshIntervalMs. Each tick either fetches the current baby's latest reading over HTTP (network
 * mode) or takes the value left in the static currentTemperature once newReadingFlag is set. Every
 * accepted reading passes through showTemperature, which draws digit drawables and may upload, and
 * onTemperatureReading, which sounds alarms, samples values into parallel lists and plots them.
 * Those lists are written to FinalDb in onPause and onDestroy. Much of the state is static and
 * shared with SettingsAct and HistoryAct.
 */
package com.norvadex.temperature;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvadex.temperature.javaBean.Baby;
import com.norvadex.temperature.javaBean.Temperature;
import com.norvadex.temperature.util.BitmapLoader;
import com.norvadex.temperature.util.DateUtil;
import com.norvadex.temperature.view.ChartPoint;
import com.norvadex.temperature.view.TemperatureChart;
import com.norvadex.temperature.view.UpdateDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.achartengine.GraphicalView;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateChecker;
import org.lzh.framework.updatepluginlib.model.UpdateParser;

import permissions.dispatcher.PermissionRequest;

/**
 * Initialisation runs in onCreate and onResume. From then on readings flow only through
 * refreshTask or the HTTP callback, and both reach showTemperature and onTemperatureReading in
 * that order.
 */
public class TemperatureActivity extends Activity {

    /**
     * When true, showTemperature uploads every second local reading, counted through
     * uploadCounter.
     */
    public static boolean uploadEnabled = false;
    /**
     * Selects the remote-fetch branch of refreshTask and turns off the out-of-range warning in
     * showTemperature.
     */
    public static boolean networkMode = false;

    /**
     * Consumed and cleared by refreshTask, so each value placed in currentTemperature is processed
     * at most once per tick.
     */
    public static boolean newReadingFlag = false;
    /**
     * Goes 0 to 1 on one reading; on the next reading, when it equals 1, an upload happens and it
     * resets to 0.
     */
    public static int uploadCounter = 0;
    /**
     * Static, so it outlives the activity instance. loadBabies replaces it from the database and
     * onDestroy writes it back and then swaps in an empty list.
     */
    public static List<Baby> babies = new ArrayList<Baby>();
    /**
     * Supplies the id of the default baby that loadBabies creates when the database holds none; it
     * is post-incremented.
     */
    public static int babyCounter = 0;

    /**
     * refreshTask adds calibrationOffset to this value in place before it is shown and recorded.
     */
    static double currentTemperature = 0.0;

    /**
     * Defaults to true. initViewsAndData overrides it from the stored unit, and only forces
     * Celsius for a Chinese locale when no unit is stored.
     */
    public static boolean fahrenheit = true;
    /**
     * True when the stored scene position is 0. It enables the 30 to 44.9 clamp in
     * onTemperatureReading and the 30 to 42 warning in showTemperature.
     */
    public static boolean testSceneOne = true;
    public static String language = "";
    public static String country = "";
    /**
     * Time in ms of the newest stored sample. A reading whose clock is earlier than this is not
     * stored and triggers the dateIsError toast.
     */
    public static long lastRecordTime = 0L;
    /**
     * A reading at or above this plays sound 1. It is replaced only when the stored preference
     * differs from its unset default.
     */
    public static double feverThreshold = 45.0;
    /**
     * A reading at or below this plays sound 2.
     */
    public static double healthThreshold = 0.0;
    /**
     * Derived from the "precision" preference, which is stored in tenths around 20. For example,
     * 23 gives 0.3, 17 gives -0.3, and the default of 20 gives 0.0.
     */
    public static double calibrationOffset = 0.0;

    FinalDb dbHelper;

    FinalHttp httpClient;
    public TemperatureChart chartView;
    public TemperatureChart auxChartView;

    List<Temperature> temperatureRecords;

    SoundPool soundPool;
    HashMap<Integer, Integer> soundIds;
    Context appContext;
    public RelativeLayout rootLayout;
    Intent serviceIntent;
    private TextView babyNameView;
    private LinearLayout lastDayLayout;
    private LinearLayout nextDayLayout;
    private LinearLayout graphLayout;
    private GraphicalView graphView;
    private LinearLayout graphLayout2;
    private GraphicalView graphView2;
    public FrameLayout babyLayout;
    public ImageView babyPhotoView;
    public ImageView alarmIcon;
    public Button settingsButton;
    public TextView circleView;
    public LinearLayout tempLayout;
    public TextView startTestView;

    public TextView outOfRangeView;
    TextView temp0View;
    TextView temp1View;
    TextView temp2View;
    TextView pointView;
    TextView temp3View;
    TextView temp4View;
    TextView temp5View;
    TextView dataSourceView;
    public Button yesterdayButton;
    public Button nextDayButton;
    public TextView dateView;
    ObjectAnimator circleAnimator;
    String babyName = "def_Baby";
    /**
     * Poll period for refreshTask. It also scales the stale-device cutoff (15 × 3000 = 45 s) and
     * the no-signal timeout.
     */
    private long refreshIntervalMs = 3000L;
    long lastSampleMs = -1L;
    /**
     * Broadcast each time refreshTask drops a stale entry from SettingsAct.deviceList, so
     * receivers can refresh their device view.
     */
    private Intent equipmentIntent = new Intent("com.norvadex.temperature.equipment");
    /**
     * Parallel to sampleTimes: both are appended together in onTemperatureReading, so index i of
     * each describes the same sample until saveTemperatures flushes them.
     */
    List<Double> temperatureValues = new ArrayList<>();
    List<Long> sampleTimes = new ArrayList<>();
    /**
     * 0 means no alarm stream is playing. playSound and stopSound keep it in step with the
     * SoundPool stream.
     */
    int soundStreamId = 0;
    /**
     * Counts consecutive ticks without a new reading. It resets on any reading, and at 15 (about
     * 45 s) the screen shows no signal.
     */
    int noSignalCount = 0;
    /**
     * When true, showTemperature skips the range check and hides the out-of-range label.
     */
    public boolean suppressNoSignal = false;
    /**
     * Controls whether temp5View, which showTemperature fills with the second decimal digit, is
     * visible.
     */
    public boolean showTenthsDigit = true;
    /**
     * startMs, hourOffsetMs, dayOffsetMs and hourStartMs are set once in initViewsAndData.
     * onTemperatureReading moves hourOffsetMs and hourStartMs forward when the date changes.
     */
    long startMs = -1L;
    long hourOffsetMs = -1L;
    long dayOffsetMs = 0L;
    /**
     * Date string of the day being plotted; onTemperatureReading compares it with each sample's
     * date to detect midnight.
     */
    public String currentDate = "";
    /**
     * Hour-of-day of hourStartMs. onTemperatureReading adds elapsed hours to it to get chart x
     * values.
     */
    public double hourBase = 0.0;
    public long hourStartMs = -1L;
    /**
     * Fractional hour-of-day at startup. It is the x of the placeholder point drawn when no stored
     * points exist.
     */
    public double dayStartHour = 0.0;
    /**
     * Rebuilt from the database by loadTodayChart and handed to chartView.setItems.
     */
    private ArrayList<ChartPoint> chartPoints = new ArrayList<>();
    public double lastValue = 0.0;
    /**
     * Toggled by AlarmToggleListener. When false, onTemperatureReading only stops sounds.
     */
    public boolean alarmEnabled = true;
    /**
     * initViewsAndData sets this to 30.0 before any reading is handled.
     */
    public double referenceTemp = 19.9;
    /**
     * After the first sample, 30 readings are skipped for each one kept. This counter tracks how
     * many have been skipped so far.
     */
    public int skipCounter = 0;
    /**
     * Lets the very first reading bypass the skip counter, so it is stored and plotted
     * immediately.
     */
    public boolean firstSample = true;
    public long lastReadingMs = 0L;
    /**
     * Fades temp4View in on every tick as a heartbeat. Its 1 s duration is set in
     * initViewsAndData.
     */
    final Animation fadeAnimation = new AlphaAnimation(0.1F, 1.0F);
    /**
     * Set false by the no-signal timeout in refreshTask. While false, showTemperature leaves the
     * out-of-range label as it is.
     */
    private boolean signalOk = true;
    /**
     * Alarms stay silent until this is true. In refreshTask it is set only after
     * onTemperatureReading returns, so the first reading never sounds an alarm.
     */
    private boolean readingStarted = false;
    /**
     * Bound to the looper of the thread that constructs the activity. refreshTask therefore runs
     * there and may touch views.
     */
    Handler handler = new Handler();
    // Periodic poll: remote reading in network mode, otherwise the BLE value and stale devices
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            // Rescheduling first keeps a fixed period whichever branch runs. The loop ends only
            // when onDestroy removes the callbacks.
            handler.postDelayed(this, refreshIntervalMs);
            if (networkMode) {
                fetchRemoteTemperature();
                temp4View.startAnimation(fadeAnimation);
            } else {
                // Walking backwards lets remove(i) run without shifting entries not yet visited.
                // Each entry's "time" value must parse as epoch ms.
                for (int i = SettingsAct.deviceList.size() - 1; i >= 0; i--) {
                    long time = Long.parseLong(SettingsAct.deviceList.get(i).get("time"));
                    // Entries not refreshed for 15 periods (45 000 ms at the default 3000 ms) are
                    // treated as gone.
                    if ((System.currentTimeMillis() - time) >= 15 * refreshIntervalMs) {
                        SettingsAct.deviceList.remove(i);
                        Log.e("haha", "remove a device");
                        sendBroadcast(equipmentIntent);
                    }
                }
                if (newReadingFlag) {
                    newReadingFlag = false;
                    // The calibration offset is applied before both display and recording, so the
                    // charts and history hold calibrated values.
                    currentTemperature += calibrationOffset;
                    noSignalCount = 0;
                    showTemperature(currentTemperature, true);
                    onTemperatureReading(currentTemperature);
                    temp4View.startAnimation(fadeAnimation);
                    signalOk = true;
                    readingStarted = true;
                } else {
                    temp4View.startAnimation(fadeAnimation);
                    noSignalCount++;
                }
                // Reached only after 15 ticks in a row with no reading; a received reading resets
                // the count to 0 in the branch above.
                if (noSignalCount >= 15) {
                    noSignalCount = 0;
                    Toast.makeText(TemperatureActivity.this, R.string.noSignal, Toast.LENGTH_LONG).show();
                    outOfRangeView.setText(R.string.noSignal);
                    outOfRangeView.setVisibility(View.VISIBLE);
                    // Blanks the digits to dashes and stops any alarm sound, so a lost sensor
                    // cannot keep an alarm ringing.
                    resetTempDigits();
                    signalOk = false;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.fragment_main);
        // Must run first: startBluetoothSearch uses startTestView and circleAnimator, which this
        // call creates.
        initViewsAndData();
        startBluetoothSearch();
        checkAppVersion();
    }

    /**
     * Only runs the update check when the default locale string is exactly zh_CN; no other locale
     * ever checks.
     */
    private void checkAppVersion() {
        Locale locale = Locale.getDefault();
        String curLanguage = locale.toString();
        if (curLanguage.equals("zh_CN")) {
            Log.i("lx", "当前中文环境，版本检查功能启动。。。。");
            startUpdateCheck();
        }
    }

    /**
     * The parser maps the server JSON keys onto an Update. A parse failure yields null, and the
     * builder then shows its dialog and callback results and consults UpdateIgnoreChecker.
     */
    private void startUpdateCheck() {
        UpdateConfig.getConfig()
                .url("http://www.vendor.example/app/version.json")
                .jsonParser(new UpdateParser() {
                    @Override
                    public Update parse(String jsonStr) {
                        Update update;
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            update = new Update(jsonStr);
                            update.setUpdateTime(System.currentTimeMillis());
                            // optString and optInt return empty strings or 0 for absent keys, so a
                            // partial JSON object still produces an Update.
                            update.setUpdateUrl(json.optString("update_url"));
                            update.setVersionCode(json.optInt("update_ver_code"));
                            update.setVersionName(json.optString("update_ver_name"));
                            update.setUpdateContent(json.optString("update_content"));
                            update.b(false);
                            update.a(true);
                            return update;
                        } catch (JSONException e) {
                            Log.e("lx", "apk更新地址解析失败......");
                            update = null;
                        }
                        return update;
                    }
                });
        UpdateBuilder updater = UpdateBuilder.create();
        updater.updateDialogCreator(new UpdateDialogView());
        updater.checkCB(new UpdateCallback());
        updater.updateChecker(new UpdateIgnoreChecker());
        updater.check();
    }

    /**
     * Returns the installed versionCode as a decimal string, or an empty string when the package
     * lookup fails.
     */
    public String getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionCode = "";
        try {
            versionCode += pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a permission denied earlier is requested again on each return to
        // the screen.
        PermissionHelper.requestPermission(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    void startTemperatureService() {
        serviceIntent = new Intent(this, TemperatureService.class);
        startService(serviceIntent);
    }

    void showBluetoothPermissionFailed() {
        String txt = getResources().getString(R.string.bluetooth_permission_failed);
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    void requestBluetoothPermission(final PermissionRequest callback) {
        showPermissionDialog("我需要这个权限，不然搜索不到蓝牙设备", callback);
    }

    /**
     * Because the dialog is not cancelable, the user must press one of the two buttons, so the
     * PermissionRequest always receives either proceed or cancel.
     */
    private void showPermissionDialog(String message, final PermissionRequest callback) {
        String accept = "允许";
        String reject = "拒绝";
        new AlertDialog.Builder(this).setPositiveButton(accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.proceed();
            }
        }).setNegativeButton(reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        }).setCancelable(false).setMessage(message).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch intent.
        setIntent(intent);
    }

    public void initViewsAndData() {
        language = Locale.getDefault().getLanguage();
        country = Locale.getDefault().getCountry();
        SharedPreferences unitPreference = getSharedPreferences("tempUnit_prefernces", Activity.MODE_PRIVATE);
        String unit = unitPreference.getString("tempUnit", "");
        // Accepts both English and Chinese unit labels. With neither stored, fahrenheit keeps its
        // current value except in a zh locale, where Celsius is chosen.
        if (unit.equals("Fahrenheit") || unit.equals("华氏温度")) {
            fahrenheit = true;
        } else {
            if (unit.equals("Centigrade") || unit.equals("摄氏温度")) {
                fahrenheit = false;
            } else {
                if (language.equals("zh")) {
                    fahrenheit = false;
                }
            }
        }
        SharedPreferences scenePreference = this.getSharedPreferences("testSence_prefernces", MODE_PRIVATE);
        int testSence = scenePreference.getInt("position", 0);
        if (testSence == 0) {
            testSceneOne = true;
        } else {
            testSceneOne = false;
        }
        SharedPreferences alarmPreference = this.getSharedPreferences("alarmTempSet", MODE_PRIVATE);
        // Alarm temperatures are stored as tenths of a degree; for example, 385 becomes 38.5. The
        // defaults -500 and 2000 act as unset markers and become -50.0 and 200.0 here.
        double healthAlarm = (double) alarmPreference.getInt("healthAlarmTem", -500) / 10;
        double feverAlarm = (double) alarmPreference.getInt("feverAlarmTem", 2000) / 10;
        calibrationOffset = (double) (alarmPreference.getInt("precision", 20) - 20) / 10;
        // Unset markers leave the built-in thresholds of 0.0 and 45.0 in place.
        if (healthAlarm != -50.0) {
            healthThreshold = healthAlarm;
        }
        if (feverAlarm != 200.0) {
            feverThreshold = feverAlarm;
        }
        Log.e("feverAlarm ===", feverAlarm + "");
        Log.e("healthAlarm ===", healthAlarm + "");
        referenceTemp = 30.0;
        startMs = System.currentTimeMillis();
        // The remainder is the ms past the last whole hour of the epoch clock. Subtracting it
        // gives hourStartMs, the top of the current hour.
        hourOffsetMs = startMs % 3600000L;
        dayOffsetMs = startMs % 86400000L;
        hourStartMs = startMs - hourOffsetMs;
        String dateStr = DateUtil.formatDateTime(startMs);
        // Assumes DateUtil.formatDateTime gives six dash-separated fields with hour, minute and
        // second at indexes 3 to 5. For example, 14:30:36 gives 14 + (1800 + 36) / 3600 ≈ 14.51.
        String[] parts = dateStr.split("-");
        hourBase = Integer.parseInt(parts[3]);
        double minuteFactor = Integer.parseInt(parts[4]) * 60.0;
        double secondFactor = Integer.parseInt(parts[5]);
        double minuteTotal = minuteFactor + secondFactor;
        dayStartHour = minuteTotal / 3600.0;
        dayStartHour += hourBase;
        currentDate = DateUtil.formatDate(startMs);
        fadeAnimation.setDuration(1000L);
        rootLayout = (RelativeLayout) this.findViewById(R.id.Rl_fragment_main);
        babyLayout = (FrameLayout) this.findViewById(R.id.fl_baby);
        babyNameView = (TextView) this.findViewById(R.id.tv_baby);
        babyPhotoView = (ImageView) this.findViewById(R.id.iv_babyPhotoMain);
        alarmIcon = (ImageView) this.findViewById(R.id.iv_alarm);
        settingsButton = (Button) this.findViewById(R.id.bt_setting);
        circleView = (TextView) this.findViewById(R.id.tv_circle);
        startTestView = (TextView) this.findViewById(R.id.tv_startTest);
        outOfRangeView = (TextView) this.findViewById(R.id.tem_outofRange);
        graphLayout = (LinearLayout) findViewById(R.id.gv_graphView);
        graphLayout2 = (LinearLayout) findViewById(R.id.gv_graphView2);
        lastDayLayout = (LinearLayout) this.findViewById(R.id.lo_lastday);
        nextDayLayout = (LinearLayout) this.findViewById(R.id.lo_nextday);
        yesterdayButton = (Button) this.findViewById(R.id.bt_yesterday);
        nextDayButton = (Button) this.findViewById(R.id.bt_nextday);
        dateView = (TextView) this.findViewById(R.id.tv_date);
        // Needs dateView, alarmIcon and the layouts found above, so it cannot move earlier.
        applyRedTheme();
        loadBabies();
        chartView = new TemperatureChart(this);
        String graphTitle = "体温曲线图";
        chartView.loadData(graphTitle);
        chartView.initHourlyRenderer();
        graphView = chartView.getChartView();
        graphLayout.addView(graphView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadTodayChart();
        // A single placeholder point at 30.1 keeps the chart from being empty when today has no
        // stored data.
        if (chartPoints.size() == 0) {
            chartView.addPoint(dayStartHour, 30.1);
        } else {
            chartView.setItems(chartPoints);
        }
        // Presumably started so the chart refreshes itself; onDestroy must call stopWorker to end
        // it.
        chartView.startWorker();
        auxChartView = new TemperatureChart(this);
        String auxTitle = "辅助图";
        auxChartView.loadData(auxTitle);
        auxChartView.initTemperatureRenderer();
        graphView2 = auxChartView.getChartView();
        graphLayout2.addView(graphView2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The auxiliary chart is seeded with one point at (0, 105); refreshCharts then styles and
        // repaints it.
        auxChartView.addPoint(0.0, 105.0);
        refreshCharts();
        temp0View = (TextView) this.findViewById(R.id.temp0);
        temp1View = (TextView) this.findViewById(R.id.temp1);
        temp2View = (TextView) this.findViewById(R.id.temp2);
        pointView = (TextView) this.findViewById(R.id.point);
        temp3View = (TextView) this.findViewById(R.id.temp3);
        temp4View = (TextView) this.findViewById(R.id.temp4);
        temp5View = (TextView) this.findViewById(R.id.temp5);
        dataSourceView = (TextView) this.findViewById(R.id.data_source);
        tempLayout = (LinearLayout) this.findViewById(R.id.tempreture);
        loadSounds();
        httpClient = new FinalHttp();
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(appContext, SettingsAct.class);
                startActivity(intent);
            }
        });
        babyLayout.setOnClickListener(new HistoryOpenListener());
        // Fades the search circle out and back in over 5 s. PulseAnimatorListener adds a scale
        // pulse on each start and repeat.
        circleAnimator = ObjectAnimator.ofFloat(circleView, "alpha", 1.0F, 0.0F, 1.0F).setDuration(5000L);
        circleAnimator.addListener(new PulseAnimatorListener());
        startTestView.setOnClickListener(new StartTestListener());
        yesterdayButton.setOnClickListener(new PreviousDayListener());
        nextDayButton.setOnClickListener(new NextDayListener());
        alarmIcon.setOnClickListener(new AlarmToggleListener());
    }

    private void startBluetoothSearch() {
        // Without BLE support the poll never starts, so no readings, remote ones included, are
        // shown.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            lastReadingMs = System.currentTimeMillis();
            // In network mode with no active network the poll is not started either; only a toast
            // appears.
            if (networkMode == true && (!isNetworkAvailable())) {
                Toast.makeText(TemperatureActivity.this, R.string.network_notConnect, Toast.LENGTH_LONG).show();
            } else {
                startTestView.setVisibility(View.VISIBLE);
                startTestView.setText(R.string.searching);
                circleView.setVisibility(View.VISIBLE);
                // Bounds the searching pulse to 1000 repeats; showTemperature hides the circle
                // once a reading arrives.
                circleAnimator.setRepeatCount(1000);
                circleAnimator.start();
                handler.postDelayed(refreshTask, refreshIntervalMs);
            }
        }
    }

    /**
     * Restyles both charts, then clears the main chart and reloads it from chartPoints or the
     * placeholder point. It relies on loadTodayChart having filled chartPoints first.
     */
    private final void refreshCharts() {
        int backgroundColor = Color.RED;
        int gridColor = getResources().getColor(R.color.grid_red);
        int lineColor = getResources().getColor(R.color.curve_red);
        chartView.applyStyle(backgroundColor, gridColor, lineColor);
        auxChartView.applyStyle(backgroundColor, gridColor, lineColor);
        auxChartView.setTemperatureLabels();
        auxChartView.repaint();
        chartView.setTemperatureRange();
        chartView.clearSeries();
        if (chartPoints.size() == 0) {
            chartView.addPoint(dayStartHour, 30.1);
        } else {
            chartView.setItems(chartPoints);
        }
    }

    public final void applyRedTheme() {
        Drawable backgroundDrawable = ContextCompat.getDrawable(appContext, R.drawable.background_red);
        Drawable headerBackgroundDrawable = ContextCompat.getDrawable(appContext, R.drawable.headbg_red);
        Drawable settingDrawable = ContextCompat.getDrawable(appContext, R.drawable.setting_red);
        Drawable lastDayDrawable = ContextCompat.getDrawable(appContext, R.drawable.tv_yesterday);
        Drawable nextDrawable = ContextCompat.getDrawable(appContext, R.drawable.tv_nextday);
        int labelColor = getResources().getColor(R.color.lable_red);
        dateView.setTextColor(labelColor);
        Drawable alarmDrawable;
        // The alarm icon reflects alarmEnabled: alarm_red when enabled, alarm_red_c when disabled.
        if (alarmEnabled) {
            alarmDrawable = ContextCompat.getDrawable(appContext, R.drawable.alarm_red);
        } else {
            alarmDrawable = ContextCompat.getDrawable(appContext, R.drawable.alarm_red_c);
        }
        rootLayout.setBackground(backgroundDrawable);
        babyLayout.setBackground(headerBackgroundDrawable);
        settingsButton.setBackground(settingDrawable);
        yesterdayButton.setBackground(lastDayDrawable);
        nextDayButton.setBackground(nextDrawable);
        alarmIcon.setImageDrawable(alarmDrawable);
    }

    /**
     * Replaces the shared baby list with the database contents. With an empty table it builds an
     * in-memory default baby with a cropped default photo, which reaches the database only when
     * onDestroy saves the list.
     */
    public final void loadBabies() {
        dbHelper = FinalDb.create(this);
        TemperatureActivity.babies.clear();
        TemperatureActivity.babies = dbHelper.findAll(Baby.class);
        if (TemperatureActivity.babies.size() == 0) {
            Log.e("currentBaby", "====== null");
            Baby firstBaby = new Baby();
            firstBaby.setName(getResources().getString(R.string.default_baby));
            firstBaby.setData("2015-01-01");
            firstBaby.setId(babyCounter++);
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
            Bitmap croppedBitmap = HistoryAct.centerCropSquare(defaultBitmap, 300);
            String imagePath = HistoryAct.saveBitmap(firstBaby.getName() + firstBaby.getId(), croppedBitmap);
            firstBaby.setImage(imagePath);
            firstBaby.setIscurrent(true);
            TemperatureActivity.babies.add(firstBaby);
        }
        // If several babies are marked current, the last one in list order sets babyName.
        for (Baby baby : TemperatureActivity.babies) {
            if (baby.isIscurrent()) {
                babyName = baby.getName();
            }
        }
    }

    /**
     * Loads two clips into a pool of up to 5 streams on the music stream. soundIds maps key 1 to
     * the fever clip and key 2 to the low-temperature clip.
     */
    public void loadSounds() {
        int maxStreams = 5;
        int audioStreamType = AudioManager.STREAM_MUSIC;
        int srcQuality = 0;
        soundPool = new SoundPool(maxStreams, audioStreamType, srcQuality);
        int priority = 1;
        soundIds = new HashMap<>();
        int fireSound = soundPool.load(this, R.raw.fire, priority);
        priority = 2;
        soundIds.put(1, fireSound);
        int nokiaSound = soundPool.load(this, R.raw.nokia, priority);
        soundIds.put(2, nokiaSound);
    }

    /**
     * Volume is the music stream's current level over its maximum; for example, 7 of 15 gives
     * about 0.47 on both channels. Any earlier stream is stopped first so only one alarm plays.
     */
    public void playSound(int soundId) {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumeRatio = currentVolume / maxVolume;
        if (soundStreamId != 0) {
            stopSound();
        }
        // Only keys 1 and 2 exist; any other key would fail when the null Integer is unboxed.
        int poolSoundId = soundIds.get(soundId);
        int priority = 1;
        // SoundPool loop counts extra repeats, so 5 plays the clip six times.
        int loop = 5;
        float rate = 1.0F;
        soundStreamId = soundPool.play(poolSoundId, volumeRatio, volumeRatio, priority, loop, rate);
    }

    public void stopSound() {
        if (soundStreamId != 0) {
            soundPool.stop(soundStreamId);
        }
        soundStreamId = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // For the current baby, a missing photo path is replaced by a freshly saved default
        // picture and persisted with dbHelper.update before the photo is loaded and rounded.
        for (Baby baby : TemperatureActivity.babies) {
            if (baby.isIscurrent()) {
                babyNameView.setText(baby.getName());
                if (!("".equals(baby.getImage()))) {
                    Log.e("tvBabyPhotoMain", "==============have Image");
                } else {
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
                    Bitmap croppedBitmap = HistoryAct.centerCropSquare(defaultBitmap, 300);
                    String imagePath = HistoryAct.saveBitmap(baby.getName() + baby.getId(), croppedBitmap);
                    baby.setImage(imagePath);
                    dbHelper.update(baby);
                    Log.e("tvBabyPhotoMain", "============== no Image");
                }
                Bitmap loadedBitmap = BitmapLoader.loadBitmap(baby.getImage());
                Bitmap roundedBitmap = makeRoundBitmap(loadedBitmap);
                babyPhotoView.setImageBitmap(roundedBitmap);
            }
        }
        // Reloads points from the database so samples saved in onPause, or by other screens,
        // appear again, then restyles the charts.
        loadTodayChart();
        applyRedTheme();
        refreshCharts();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        Log.e("haha", "activity执行了onSaveInstanceState");
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onDestroy() {
        Log.e("haha", "activity销毁了");
        // Flushes pending samples while babies still holds the current baby, because
        // saveTemperatures reads that baby's group key.
        saveTemperatures();
        // Rewrites the whole baby table from the in-memory list, so edits made elsewhere to
        // TemperatureActivity.babies are persisted here.
        dbHelper.deleteAll(Baby.class);
        for (Baby baby : TemperatureActivity.babies) {
            dbHelper.save(baby);
        }
        TemperatureActivity.babies = new ArrayList<>();
        handler.removeCallbacks(refreshTask);
        // The null token removes every pending callback and message on this handler, not just
        // refreshTask.
        handler.removeCallbacksAndMessages(null);
        chartView.stopWorker();
        soundPool.release();
        for (int i = SettingsAct.deviceList.size() - 1; i >= 0; i--) {
            SettingsAct.deviceList.remove(i);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveTemperatures();
    }

    /**
     * Draws a black rounded rectangle of corner radius 180 px, then draws the source with SRC_IN
     * so only pixels inside that shape are kept. Any exception, such as a null bitmap, returns the
     * input unchanged.
     */
    public static Bitmap makeRoundBitmap(Bitmap bitmap) {
        try {
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int cornerRadius = 360 / 2;
            Bitmap roundedBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedBitmap);
            Paint paint = new Paint();
            Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
            Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(dstRect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            return roundedBitmap;
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Serialises the buffered samples as comma-terminated strings, for example "36.5,36.7,".
     * Saving the Temperature row and clearing both lists together means a later call does not
     * store them twice.
     */
    public void saveTemperatures() {
        String timeString = "";
        String tempString = "";
        double totalTemp = 0.0;
        // Starts at 0.0, so a buffer holding only negative values records a maximum of 0.0.
        double maxTemp = 0.0;
        for (Double temperature : temperatureValues) {
            tempString += temperature + ",";
            totalTemp += temperature;
            if (temperature > maxTemp) {
                maxTemp = temperature;
            }
        }
        for (Long time : sampleTimes) {
            timeString += time + ",";
        }
        String whichOfBaby = "";
        for (Baby baby : TemperatureActivity.babies) {
            if (baby.isIscurrent()) {
                whichOfBaby = baby.getWhich();
            }
        }
        // With an empty buffer this is NaN, but the block below then skips saving. The next two
        // lines truncate to one decimal: 36.58 becomes 365.8, then 365, then 36.5.
        double averageTemp = totalTemp / temperatureValues.size();
        averageTemp *= 10;
        averageTemp = ((int) averageTemp) / 10.0;
        if (temperatureValues.size() > 0) {
            String whichVal = "" + whichOfBaby;
            String maxTempVal = "" + maxTemp;
            String lastTempVal = String.valueOf(temperatureValues.get(temperatureValues.size() - 1));
            String avgVal = "" + averageTemp;
            String flagVal = "0";
            String dateVal = DateUtil.formatDate(System.currentTimeMillis());
            long firstTime = sampleTimes.get(0);
            long lastTime = sampleTimes.get(sampleTimes.size() - 1);
            String startVal = DateUtil.formatTime(firstTime);
            String endVal = DateUtil.formatTime(lastTime);
            Temperature newTempEntry = new Temperature(whichVal, maxTempVal, lastTempVal, avgVal, flagVal, dateVal, startVal, endVal, timeString, tempString);
            dbHelper.save(newTempEntry);
            temperatureValues.clear();
            sampleTimes.clear();
        }
    }

    public void onTemperatureReading(double temperature) {
        // The non-short-circuit & still needs both flags true. When alarms are off or no reading
        // has started, any playing alarm is stopped.
        if (alarmEnabled & readingStarted) {
            if (temperature >= feverThreshold) {
                playSound(1);
            } else if (temperature <= healthThreshold) {
                playSound(2);
            } else {
                stopSound();
            }
        } else {
            stopSound();
        }
        // In scene one, values below 30.0 become 30.0 and values above 45.0 become 44.9 before
        // sampling, so stored history and the chart never leave that band.
        if (testSceneOne) {
            double minTemp = 30.0;
            double maxTemp = 45.0;
            if (temperature < minTemp) {
                temperature = minTemp;
            } else {
                if (temperature > maxTemp) {
                    temperature = 44.9;
                }
            }
        }
        double delta = Math.abs(temperature - referenceTemp);
        // The first reading is kept; afterwards readings 2 to 31 are skipped and the 32nd is kept,
        // so one in 31 is kept. At 3 s per tick that is about one point every 93 s.
        if (firstSample) {
            firstSample = false;
        } else {
            int maxSkip = 30;
            if (skipCounter < maxSkip) {
                ++skipCounter;
                Log.d("haha", "值为30就打一个点" + skipCounter);
                return;
            }
            skipCounter = 0;
        }
        lastSampleMs = System.currentTimeMillis();
        // Rejects a sample whose clock runs behind the newest stored one, which protects ordering
        // in the time list. The chart point below is still added.
        if (lastSampleMs < lastRecordTime) {
            Toast.makeText(TemperatureActivity.this, R.string.dateIsError, Toast.LENGTH_LONG).show();
        } else {
            lastRecordTime = lastSampleMs;
            sampleTimes.add(lastSampleMs);
            temperatureValues.add(temperature);
        }
        String todayDate = DateUtil.formatDate(lastSampleMs);
        // On a date change the main chart is reloaded from the database and the hour anchors move
        // to the new sample's hour.
        if (!todayDate.equals(currentDate)) {
            loadTodayChart();
            chartView.clearSeries();
            if (chartPoints.size() == 0) {
                chartView.addPoint(dayStartHour, 30.1);
            } else {
                chartView.setItems(chartPoints);
            }
            String clockStr = DateUtil.formatClock(lastSampleMs);
            String[] parts = clockStr.split("-");
            int startHour = Integer.parseInt(parts[0]);
            hourOffsetMs = lastSampleMs % 3600000L;
            hourStartMs = lastSampleMs - hourOffsetMs;
            hourBase = startHour;
            currentDate = todayDate;
        }
        // hourStartMs and hourBase stay fixed within a day, so x keeps counting hours of the day.
        // For example, hourBase 14 plus 5 400 000 ms elapsed gives 14 + 1.5 = 15.5.
        long elapsedMs = lastSampleMs - hourStartMs;
        double elapsedMin = ((double) elapsedMs) / 1000.0;
        double elapsedHours = elapsedMin / 60.0 / 60.0;
        double xValue = elapsedHours + hourBase;
        Log.d("haha", "send data________" + xValue + "_______" + temperature);
        chartView.addItem(new ChartPoint(xValue, temperature));
    }

    /**
     * Converts a Celsius reading into digit drawables across temp0 to temp5. It also manages the
     * out-of-range label, the data-source label and the every-second-reading upload.
     */
    private void showTemperature(double temperature, boolean isBlueToothConnect) {
        double newTemp = temperature;
        if (!isBlueToothConnect) {
            tempLayout.setVisibility(View.GONE);
            startTestView.setVisibility(View.VISIBLE);
            startTestView.setText(R.string.str_clicktostart);
            return;
        }
        startTestView.setVisibility(View.GONE);
        circleView.setVisibility(View.GONE);
        tempLayout.setVisibility(View.VISIBLE);
        this.settingsButton.setVisibility(View.VISIBLE);
        double minTemp = 30.0;
        double maxTemp = 42.0;
        if ((!suppressNoSignal) && (!networkMode)) {
            if (testSceneOne & signalOk) {
                // Out-of-range values between readings are replaced by 29.8, so the digits show a
                // fixed marker while the warning label is visible.
                if ((newTemp < minTemp) || newTemp > maxTemp) {
                    newTemp = 29.8;
                    circleView.setVisibility(View.GONE);
                    outOfRangeView.setText(R.string.tem_outofRange);
                    outOfRangeView.setVisibility(View.VISIBLE);
                } else {
                    outOfRangeView.setVisibility(View.GONE);
                }
            } else if (!testSceneOne & signalOk) {
                outOfRangeView.setVisibility(View.GONE);
            }
        } else {
            outOfRangeView.setVisibility(View.GONE);
        }
        if (networkMode) {
            dataSourceView.setText(R.string.data_network);
        } else {
            dataSourceView.setText(R.string.data_local);
            if (uploadEnabled) {
                int uploadLimit = 1;
                if (uploadCounter == uploadLimit) {
                    // Uploads hundredths of a degree as an int: 36.57 becomes 36 570 000, and
                    // integer division by 10 000 gives 3657. This uses the Celsius value, before
                    // any Fahrenheit conversion.
                    uploadTemperature((int) (Math.round(newTemp * 1000000) / 10000));
                    uploadCounter = 0;
                } else {
                    ++uploadCounter;
                }
            }
        }
        if (fahrenheit) {
            double fahrenheitOffset = 32.0;
            int numerator = 9;
            int denominator = 5;
            // Converts with F = C × 9 / 5 + 32; for example, 37.0 becomes 98.6. The hundreds digit
            // shows only when the result reaches 100.
            newTemp = newTemp * numerator / denominator + fahrenheitOffset;
            int minFahrenheit = 100;
            if (newTemp >= minFahrenheit) {
                temp0View.setVisibility(View.VISIBLE);
            } else {
                temp0View.setVisibility(View.INVISIBLE);
            }
        } else {
            temp0View.setVisibility(View.INVISIBLE);
        }
        int hundreds = (int) newTemp / 100;
        int tens = (int) newTemp % 100 / 10;
        int ones = (int) newTemp % 10;
        // Digits come from the value scaled by 1 000 000 and rounded. For 98.6 this gives 98 600
        // 000, so tenths are 986 % 10 = 6 and hundredths are 9860 % 10 = 0.
        int tenths = (int) (Math.round(newTemp * 1000000) / 100000 % 10);
        int hundredths = (int) (Math.round(newTemp * 1000000) / 10000 % 10);
        // Integer division truncates toward zero, so negative values give negative digits.
        // Negating them maps, for example, -5.3 to ones 5 and tenths 3 for drawing.
        if (newTemp < 0.0) {
            tenths = -tenths;
            hundredths = -hundredths;
            ones = -ones;
            tens = -tens;
            hundreds = -hundreds;
        }
        int resHundreds = digitDrawable(hundreds);
        int resTens = digitDrawable(tens);
        int resOnes = digitDrawable(ones);
        int resTenths = digitDrawable(tenths);
        int resHundredths = digitDrawable(hundredths);
        int resUnit = R.drawable.red_c;
        if (fahrenheit) {
            resUnit = R.drawable.red_f;
        }
        Drawable bg0 = ContextCompat.getDrawable(appContext, resHundreds);
        Drawable bg1 = ContextCompat.getDrawable(appContext, resTens);
        Drawable bg2 = ContextCompat.getDrawable(appContext, resOnes);
        Drawable bg3 = ContextCompat.getDrawable(appContext, resTenths);
        Drawable bg5 = ContextCompat.getDrawable(appContext, resHundredths);
        Drawable bgMinus = ContextCompat.getDrawable(appContext, R.drawable.red_);
        if (hundreds > 0) {
            temp0View.setVisibility(View.VISIBLE);
            temp0View.setBackground(bg0);
            temp1View.setVisibility(View.VISIBLE);
            temp1View.setBackground(bg1);
        } else {
            temp0View.setVisibility(View.GONE);
            if (tens > 0) {
                temp1View.setVisibility(View.VISIBLE);
                temp1View.setBackground(bg1);
                // The sign test uses the raw argument rather than the converted newTemp. The minus
                // sign goes in temp0 when there is a tens digit, otherwise in temp1.
                if (temperature < 0) {
                    temp0View.setVisibility(View.VISIBLE);
                    temp0View.setBackground(bgMinus);
                }
            } else {
                temp1View.setVisibility(View.GONE);
                if (temperature < 0) {
                    temp1View.setVisibility(View.VISIBLE);
                    temp1View.setBackground(bgMinus);
                }
            }
        }
        temp2View.setBackground(bg2);
        Drawable bgPoint = ContextCompat.getDrawable(appContext, R.drawable.red_poit);
        pointView.setBackground(bgPoint);
        temp3View.setBackground(bg3);
        temp5View.setBackground(bg5);
        Drawable bgDataSource = ContextCompat.getDrawable(appContext, R.drawable.datasource_red);
        dataSourceView.setBackground(bgDataSource);
        Drawable bgUnit = ContextCompat.getDrawable(appContext, resUnit);
        temp4View.setBackground(bgUnit);
        if (showTenthsDigit) {
            temp5View.setVisibility(View.VISIBLE);
        } else {
            temp5View.setVisibility(View.GONE);
        }
    }

    /**
     * Maps 1 to 9 to their red digit drawables. 0 and any other value, negative or above 9, fall
     * back to red_0.
     */
    private int digitDrawable(int digit) {
        int resId = R.drawable.red_0;
        switch (digit) {
            case 1:
                resId = R.drawable.red_1;
                break;
            case 2:
                resId = R.drawable.red_2;
                break;
            case 3:
                resId = R.drawable.red_3;
                break;
            case 4:
                resId = R.drawable.red_4;
                break;
            case 5:
                resId = R.drawable.red_5;
                break;
            case 6:
                resId = R.drawable.red_6;
                break;
            case 7:
                resId = R.drawable.red_7;
                break;
            case 8:
                resId = R.drawable.red_8;
                break;
            case 9:
                resId = R.drawable.red_9;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Needs a stored userId. It requests the current baby's latest reading and, on success, feeds
     * it through showTemperature and onTemperatureReading just as a local reading is.
     */
    public void fetchRemoteTemperature() {
        for (Baby baby : TemperatureActivity.babies) {
            if (baby.isIscurrent()) {
                babyName = baby.getName();
            }
        }
        SharedPreferences userPreference = this.getSharedPreferences("user", MODE_PRIVATE);
        String userId = userPreference.getString("userId", "");
        Log.e("user == ", userId + "---------------------");
        if (userId.equals("")) {
            Toast.makeText(TemperatureActivity.this, R.string.remoteNeedRegister, Toast.LENGTH_SHORT).show();
        } else {
            StringBuffer url = new StringBuffer();
            url.append("http://thermometer.vendor.example/getNewThermometer.php?userName=");
            // Both the user and baby values are wrapped in single quotes after encoding.
            url.append("'").append(Uri.encode(userId)).append("'").append("&babyName=").append("'")
                    .append(Uri.encode(babyName)).append("'");
            Log.d("haha", "数据请求地址和参数------" + url.toString());
            httpClient.get(url.toString(), new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    Log.d("haha", "网络请求数据成功----");
                    String jsonString = o.toString();
                    JSONTokener tokener = new JSONTokener(jsonString);
                    try {
                        JSONObject jsonObj = (JSONObject) tokener.nextValue();
                        Temperature temp = Temperature.constructRecd(jsonObj);
                        String rawValue = temp.getValue();
                        double parsedValue = Double.parseDouble(rawValue);
                        // The server value is in hundredths of a degree; for example, 3657 becomes
                        // 36.57.
                        double temperature = parsedValue / 100;
                        String timeStr = temp.getTime();
                        long recordTime = DateUtil.parseDateTime(timeStr);
                        long currentTime = System.currentTimeMillis();
                        long timeDiff = currentTime - recordTime;
                        long maxTimeDiff = 1200000L;
                        Log.e("haha", "get temp=" + temperature);
                        // Readings older than 20 minutes (1 200 000 ms) show as 0.0 with a toast
                        // and are neither recorded nor alarmed.
                        if (timeDiff > maxTimeDiff) {
                            showTemperature(0.0, true);
                            Toast.makeText(appContext, R.string.receiveExpiredData, Toast.LENGTH_LONG).show();
                        } else {
                            showTemperature(temperature, true);
                            onTemperatureReading(temperature);
                            readingStarted = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showTemperature(0.0, true);
                    }
                }

                @Override
                public void onFailure(Throwable error, int statusCode, String content) {
                    Log.d("haha", "网络请求数据失败----");
                    showTemperature(0.0, true);
                    Toast.makeText(appContext, "Please check you network", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Sends hundredths of a degree with the current formatted time. Unlike the fetch request, the
     * user and baby values are not quoted here.
     */
    private void uploadTemperature(int value) {
        for (Baby baby : TemperatureActivity.babies) {
            if (baby.isIscurrent()) {
                babyName = baby.getName();
            }
        }
        SharedPreferences userPreference = this.getSharedPreferences("user", MODE_PRIVATE);
        String userId = userPreference.getString("userId", "");
        if (userId.equals("")) {
            Toast.makeText(TemperatureActivity.this, R.string.uploadNeedRegister, Toast.LENGTH_SHORT).show();
        } else {
            StringBuffer url = new StringBuffer();
            url.append("http://thermometer.vendor.example/upNewThermometer.php?userName=");
            url.append(Uri.encode(userId)).append("&value=").append(value + "").append("&time=")
                    .append(DateUtil.formatDateTime(System.currentTimeMillis()))
                    .append("&babyName=").append(Uri.encode(babyName));
            httpClient.get(url.toString(), new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                    Log.d("onSuccess", o.toString());
                }

                @Override
                public void onFailure(Throwable error, int statusCode, String content) {
                    Log.d("onFailure", content);
                }
            });
        }
    }

    /**
     * Sets every digit view to the dash drawable and silences the alarm, as used by the no-signal
     * path.
     */
    public void resetTempDigits() {
        Drawable lineDrawable = ContextCompat.getDrawable(appContext, R.drawable.red_line);
        temp2View.setBackground(lineDrawable);
        temp0View.setBackground(lineDrawable);
        temp1View.setBackground(lineDrawable);
        temp3View.setBackground(lineDrawable);
        temp5View.setBackground(lineDrawable);
        stopSound();
    }

    public static void setFahrenheit(boolean fahrenheit) {
        TemperatureActivity.fahrenheit = fahrenheit;
    }

    public static boolean isFahrenheit() {
        return fahrenheit;
    }

    /**
     * Loads every stored record for the current baby, from any day, and turns each time and
     * temperature pair into a chart point. x is the day difference × 24 plus the hour of day.
     */
    public void loadTodayChart() {
        String whereClause = "";
        long todayDate = System.currentTimeMillis();
        String todayDateStr = DateUtil.formatDate(todayDate);
        long todayDateTimestamp = DateUtil.parseDate(todayDateStr);
        for (Baby baby : TemperatureActivity.babies) {
            Log.e("babys uid ===", "" + baby.getWhich());
            if (baby.isIscurrent()) {
                // With no current baby the clause stays an empty string.
                whereClause = "which='" + baby.getWhich() + "'";
            }
        }
        chartPoints.clear();
        temperatureRecords = new ArrayList<>();
        dbHelper = FinalDb.create(this);
        List<Temperature> results = dbHelper.findAllByWhere(Temperature.class, whereClause);
        temperatureRecords.addAll(results);
        for (Temperature temperature : temperatureRecords) {
            String timeList = temperature.getTimelist();
            String tempList = temperature.getTemperaturelist();
            // split drops the trailing empty field that saveTemperatures leaves, so the two arrays
            // line up index for index.
            String[] times = timeList.split(",");
            String[] temps = tempList.split(",");
            // Each record overwrites this field, so the last record returned sets lastRecordTime
            // and lastValue.
            lastRecordTime = Long.parseLong(times[times.length - 1]);
            String lastTemp = temps[temps.length - 1];
            lastValue = Double.parseDouble(lastTemp);
            for (int i = 0; i < times.length; ++i) {
                long recordTimestamp = Long.parseLong(times[i]);
                String recordDateStr = DateUtil.formatDate(recordTimestamp);
                long daysDiff = DateUtil.daysBetween(DateUtil.parseDate(recordDateStr), todayDateTimestamp);
                String recordTimeStr = DateUtil.formatClock(recordTimestamp);
                String[] timeParts = recordTimeStr.split("-");
                int hour = Integer.parseInt(timeParts[0]);
                int minute = Integer.parseInt(timeParts[1]);
                int second = Integer.parseInt(timeParts[2]);
                double offsetMinutes = minute * 60;
                double offsetSeconds = offsetMinutes + second;
                // Shifts points from other days by whole days. For example, a daysDiff of -1 at
                // 23:30:00 gives -24 + 23.5 = -0.5.
                double dayOffset = daysDiff * 24L;
                double hourOffset = hour + (offsetSeconds / 3600.0);
                double xCoordinate = dayOffset + hourOffset;
                double yCoordinate = Double.parseDouble(temps[i]);
                ChartPoint point = new ChartPoint(xCoordinate, yCoordinate);
                chartPoints.add(point);
            }
        }
        String todayDateDisplay = DateUtil.formatDate(System.currentTimeMillis());
        dateView.setText(todayDateDisplay);
        lastDayLayout.setVisibility(View.VISIBLE);
        nextDayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false when there is no active network; otherwise it reports whether that network is
     * available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    @Override
    public Resources getResources() {
        // Resets the configuration to defaults on every lookup, so resources are resolved with
        // default settings such as a fontScale of 1.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    // Back sends the app to the home screen instead of finishing this activity
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Chooses the icon from the state before the flip. Turning the alarm off also stops any sound
     * at once.
     */
    class AlarmToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Drawable normal = ContextCompat.getDrawable(appContext, R.drawable.alarm_red);
            Drawable disabled = ContextCompat.getDrawable(appContext, R.drawable.alarm_red_c);
            Drawable icon;
            if (alarmEnabled) {
                icon = disabled;
            } else {
                icon = normal;
            }
            alarmIcon.setImageDrawable(icon);
            alarmEnabled = !alarmEnabled;
            if (!alarmEnabled) {
                stopSound();
            }
        }
    }

    class HistoryOpenListener implements View.OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Clears the shared history-mode flag before HistoryAct starts and plays a slide-in
            // transition.
            SettingsAct.isHistoryMode = false;
            Intent intent = new Intent();
            intent.setClass(appContext, HistoryAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    class NextDayListener implements View.OnClickListener {

        @SuppressLint("SimpleDateFormat")
        @Override
        public void onClick(View v) {
            // Moves the main chart forward one day, at most 30 days ahead, then refreshes its time
            // labels and the date text.
            int maxOffset = 30;
            if (chartView.dayOffset < maxOffset) {
                ++chartView.dayOffset;
                chartView.setTimeLabels();
                chartView.repaint();
                dateView.setText(DateUtil.getDateOffset(chartView.dayOffset));
            }
        }
    }

    class PreviousDayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Moves the main chart back one day, at most 900 days back, then refreshes its time
            // labels and the date text.
            int minOffset = -900;
            if (chartView.dayOffset > minOffset) {
                --chartView.dayOffset;
                chartView.setTimeLabels();
                chartView.repaint();
                dateView.setText(DateUtil.getDateOffset(chartView.dayOffset));
            }
        }
    }

    class StartTestListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * On the first run and on each repeat of the alpha animator, starts 3 s scale pulses on both
     * axes from 0.5 to 1.0 and back to 0.5.
     */
    class PulseAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            long duration = 3000L;
            ObjectAnimator.ofFloat(circleView, "scaleX", 0.5F, 1.0F, 0.5F).setDuration(duration)
                    .start();
            ObjectAnimator.ofFloat(circleView, "scaleY", 0.5F, 1.0F, 0.5F).setDuration(duration)
                    .start();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            long duration = 3000L;
            ObjectAnimator.ofFloat(circleView, "scaleX", 0.5F, 1.0F, 0.5F).setDuration(duration)
                    .start();
            ObjectAnimator.ofFloat(circleView, "scaleY", 0.5F, 1.0F, 0.5F).setDuration(duration)
                    .start();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    private class UpdateCallback implements UpdateCheckCB {

        @Override
        public void onCheckStart() {
            Log.e("lx", "onCheckStart");
        }

        @Override
        public void hasUpdate(Update update) {
            Log.e("lx", "hasUpdate");
        }

        @Override
        public void noUpdate() {
            Log.e("lx", "noUpdate");
        }

        @Override
        public void onCheckError(int errorCode, String errorMsg) {
            Log.e("lx", "onCheckError");
        }

        @Override
        public void onUserCancel() {
            // Sets the shared MyApplication.isReady flag when the user dismisses the update
            // dialog.
            MyApplication.isReady = true;
            Log.e("lx", "onUserCancel");
        }

        /**
         * Stores the installed version code as a string and the ignored server version as an int.
         * UpdateIgnoreChecker reads these two keys back.
         */
        @Override
        public void onCheckIgnore(Update update) {
            Log.e("lx", "onCheckIgnore");
            int versionCode = update.getVersionCode();
            String versionCodeStr = getVersionCode(TemperatureActivity.this);
            SharedPreferences sharedPreferences = getSharedPreferences("ignoreVersionCode", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("versionCode", versionCodeStr);
            editor.putInt("serviceCode", versionCode);
            editor.commit();
        }
    }

    private class UpdateIgnoreChecker implements UpdateChecker {

        /**
         * With nothing ignored, it prompts only when the server version exceeds the installed one.
         * Otherwise it must also exceed the ignored version. For example, with installed 10 and
         * ignored 12, server 12 gives false and server 13 gives true.
         */
        @Override
        public boolean check(Update update) {
            boolean needUpdate = true;
            Log.e("lx", "check_____");
            int versionCode = update.getVersionCode();
            SharedPreferences sharedPreferences = getSharedPreferences("ignoreVersionCode", MODE_PRIVATE);
            String versionCodeStr = sharedPreferences.getString("versionCode", "9999");
            int localVersionCode = Integer.parseInt(versionCodeStr);
            // Parses the installed version string from getVersionCode.
            int currentVersionCode = Integer.parseInt(getVersionCode(TemperatureActivity.this));
            int serviceCode = sharedPreferences.getInt("serviceCode", 6666);
            // 9999 and 6666 are the defaults when no ignored version has been stored
            if (serviceCode == 6666 && localVersionCode == 9999) {
                Log.e("lx", "本地没有存数据，证明没有点击忽略，或者第一次使用，则直接比较版本号");
                if (versionCode > currentVersionCode) {
                    Log.e("lx", "服务器的版本号比忽略此版本的版本号高，要提示更新！！");
                    return needUpdate;
                }
            } else {
                if ((localVersionCode != 9999 && serviceCode != 6666) && versionCode > serviceCode) {
                    if (versionCode > currentVersionCode) {
                        Log.e("lx", "服务器的版本号比忽略此版本的版本号高，要提示更新！！");
                        return needUpdate;
                    }
                }
            }
            return false;
        }
    }
}
