/*
 * Lets the user view and change the app's temperature settings, which live as static fields on
 * TemperatureActivity and are mirrored into SharedPreferences as they change. onCreate finds the
 * views, lays out the three seek bars and two spinners from the current static values, then
 * attaches click and selection listeners and registers a broadcast receiver that onDestroy
 * unregisters. The fever and health bars hold thresholds in integer tenths of a Celsius degree,
 * and Fahrenheit appears only in the labels. Serial number and battery text are refreshed on every
 * resume and on every equipment broadcast through refreshSerial.
 */
package com.norvadex.temperature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import common.data.store.DataHelper;
import com.norvadex.temperature.view.NumberSeekBar;
import com.norvadex.temperature.view.NumberSeekPrecisionBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen state is split between view fields, per-instance editing flags and public static fields
 * that other activities can read after this one has finished.
 */
public class SettingsAct extends Activity {
	// 电池电量提示
	public TextView batteryText;
	Button backButton;
	RelativeLayout loginLayout;
	RelativeLayout babySettingLayout;
	RelativeLayout historyLayout;
	RelativeLayout aboutLayout;
	RelativeLayout updateLayout;
	// 添加硬件序列号layout
	RelativeLayout serialLayout;
	private TextView loginStateText;
	// 添加硬件序列号text
	private TextView serialText;
	ImageView remoteModImage;
	ImageView dataUpImage;
	/**
	 * One pair of icons is shared by the network-mode and upload switches, so both images always
	 * show the same on and off look.
	 */
	Drawable onIcon;
	Drawable offIcon;
	Button feverButton;
	Button healthButton;
	Button precisionButton;
	// 控制体温报警是否在设置中
	public boolean feverEditing=false;
	/**
	 * Like feverEditing these start false on each new instance, and setupSeekBars reads them
	 * before any click can flip them, so every bar is hidden and every button reads "setting" when
	 * the screen opens.
	 */
	public boolean healthEditing=false;
	public boolean precisionEditing=false;
	
	private ArrayAdapter<String> tempUnitAdapter;
	private Spinner tempUnitSpinner;
	//设定场景的适配器
	private ArrayAdapter<String> sceneAdapter;
	//场景模式的控件的声明
	private Spinner sceneSpinner;
	private TextView feverAlarmText;
	private TextView healthAlarmText;
	private TextView precisionText;
	private NumberSeekBar feverSeekBar;
	private NumberSeekBar healthSeekBar;
	private NumberSeekPrecisionBar precisionSeekBar;
	private TextView precisionTips;
	// 定义广播接收器
	private EquipmentReceiver equipmentReceiver;
	// 定义广播过滤器
	private IntentFilter receiverFilter;
	DataHelper dataHelper;
	//设备list
	public static List<Map<String,String>> deviceList = new ArrayList<Map<String, String>>();
	//当前设备的电量文字
	public static String placeholderText = "----%";
	/**
	 * Static so it survives this activity, which finishes right after starting HistoryAct: the
	 * baby setting row sets it to true and the history row sets it to false, and both then open
	 * the same activity.
	 */
	public static boolean isHistoryMode=false;
	// 显示的内容
	private List<String> tempUnitItems = new ArrayList<String>();
	/**
	 * Filled once by setupSceneSpinner; index 0 is the body test and index 1 the environment test,
	 * the order SceneSelectListener relies on.
	 */
	private List<String> sceneItems= new ArrayList<String>();
	// 设置文字格式
	private DecimalFormat formatter=new DecimalFormat("##0.00");
	// 上下文
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 去除标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 载入settings画面配置 */
		setContentView(R.layout.settings);
		// All view lookups must come before setupSeekBars and the spinner setup below, which use
		// these fields at once.
		backButton = (Button) findViewById(R.id.bt_backReturn);
		loginLayout = (RelativeLayout) findViewById(R.id.rl_backToLogin);
		babySettingLayout=(RelativeLayout) findViewById(R.id.rL_babySetting);
		historyLayout = (RelativeLayout) findViewById(R.id.rL_checkHistory);
		aboutLayout = (RelativeLayout) findViewById(R.id.set_about);
		//serial
		serialLayout=(RelativeLayout)findViewById(R.id.rl_spinner_serialNum);
		serialText=(TextView)findViewById(R.id.tx_noSerial);
		updateLayout = (RelativeLayout) findViewById(R.id.Rl_checkUpdate);
		loginStateText = (TextView) findViewById(R.id.tv_login_state);
		remoteModImage = (ImageView) findViewById(R.id.iv_remoteMod);
		dataUpImage = (ImageView) findViewById(R.id.iv_dataup);
		feverButton = (Button) findViewById(R.id.bt_fever_alarm_set);
		healthButton = (Button) findViewById(R.id.bt_health_alarm_set);
		precisionButton = (Button) findViewById(R.id.bt_precision_set);
		//温度单位的下拉列表
		tempUnitSpinner=(Spinner)findViewById(R.id.Spinner_tempUnit);
		sceneSpinner=(Spinner)findViewById(R.id.Spinner_test_scene);
		feverAlarmText = (TextView) findViewById(R.id.tv_feverAlarmTem);
		healthAlarmText = (TextView) findViewById(R.id.tv_healthAlarmTem);
		precisionText = (TextView) findViewById(R.id.tv_precision_value);
		//电池电量
		batteryText = (TextView) findViewById(R.id.tv_battaryCapacity);
		
		feverSeekBar = (NumberSeekBar) findViewById(R.id.temperature_bar1);
		healthSeekBar = (NumberSeekBar) findViewById(R.id.temperature_bar2);
		precisionSeekBar = (NumberSeekPrecisionBar) findViewById(R.id.precision_bar);
		precisionTips=(TextView)findViewById(R.id.tv_precision_tips);
		// 获取上下文
		context = SettingsAct.this;
		
		// 处理滑动条
		setupSeekBars();
		//处理spinner
		setupTempUnitSpinner();
		//处理场景解释
		setupSceneSpinner();
		// 取得资源
		Context con = this.getApplicationContext();
		// Loaded from the application context and reused for every later icon swap on the two
		// switch images.
		onIcon = ContextCompat.getDrawable(con, R.drawable.bt_on);
		offIcon = ContextCompat.getDrawable(con, R.drawable.bt_off);
		// 组件设置
		SharedPreferences loginMessage = getSharedPreferences("user", MODE_PRIVATE);
		String userName=loginMessage.getString("userName", "");
		// A missing userName comes back as the default empty string, so both a fresh install and a
		// logged-out user show the not-logged-in text.
		if(userName.equals("")==true){
			loginStateText.setText(R.string.login_no);
		}else{
			loginStateText.setText(R.string.login_yes);
		}
		
		// The two switch images start from the current static flags rather than from stored
		// preferences.
		if (TemperatureActivity.uploadEnabled == true) {
			dataUpImage.setImageDrawable(onIcon);
		} else {
			dataUpImage.setImageDrawable(offIcon);
		}
		if (TemperatureActivity.networkMode == true) {
			remoteModImage.setImageDrawable(onIcon);
		} else {
			remoteModImage.setImageDrawable(offIcon);
		}
		// 对组件添加Listener
		backButton.setOnClickListener(new BackClickListener());
		loginLayout.setOnClickListener(new LoginOpenListener());
		babySettingLayout.setOnClickListener(new BabySettingOpenListener());
		historyLayout.setOnClickListener(new HistoryOpenListener());
		remoteModImage.setOnClickListener(new NetworkModeToggleListener());
		dataUpImage.setOnClickListener(new UploadToggleListener());
		feverButton.setOnClickListener(new FeverAlarmToggleListener());
		healthButton.setOnClickListener(new HealthAlarmToggleListener());
		precisionButton.setOnClickListener(new PrecisionToggleListener());
		// Attached after setupTempUnitSpinner has already set the saved selection, so that
		// setSelection call does not reach this listener.
		tempUnitSpinner.setOnItemSelectedListener(new TempUnitSelectListener());
		sceneSpinner.setOnItemSelectedListener(new SceneSelectListener());
		
		//添加硬件序列号跳转
		serialLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This activity is not finished here, so coming back from HardListActivity runs
				// onResume and refreshes the serial display.
				Intent intent=new Intent(SettingsAct.this,HardListActivity.class);
				SettingsAct.this.startActivity(intent);
				
			}
		});
		// 关于点击处理
		aboutLayout.setOnClickListener(new WebOpenListener());
		// 注册广播接收器
		equipmentReceiver = new EquipmentReceiver();
		// The filter accepts only the single equipment action; any other broadcast never reaches
		// refreshSerial.
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.norvadex.temperature.equipment");
		this.registerReceiver(equipmentReceiver, receiverFilter);
		dataHelper = new DataHelper();
		
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Runs on first display and on every return from another screen, so a serial chosen
		// elsewhere shows up without waiting for a broadcast.
		refreshSerial();
	}
	/**
	 * Shows the serial only if TemperatureService.currentSerial matches the "serialNum" entry of
	 * some map in deviceList, and stops at the first match; an empty list or no match falls
	 * through to the searching text.
	 */
	private void refreshSerial(){
		Log.e("haha", "set serial and capacity");
		for(int i=0;i<deviceList.size();i++){
			if(TemperatureService.currentSerial.equals(deviceList.get(i).get("serialNum"))){
				batteryText.setText(placeholderText);
				serialText.setText(TemperatureService.currentSerial);
				return;
			}
		}
		// No match: battery shows the fixed dashes and the serial line shows the searching string
		// in place of a number.
		batteryText.setText("----%");
		serialText.setText(getResources().getString(R.string.searching));
	}
	
	// 温度单位
	private void setupTempUnitSpinner() {
		// Index 0 must be Fahrenheit and index 1 Centigrade, because the position chosen below and
		// TempUnitSelectListener both map 0 to Fahrenheit.
		tempUnitItems.add(getString(R.string.fahrenheit));
		tempUnitItems.add(getString(R.string.centigrade));
		tempUnitAdapter = new ArrayAdapter<String>(SettingsAct.this, R.layout.spinner_item, tempUnitItems);
		tempUnitAdapter.notifyDataSetChanged();
		tempUnitAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
		// Fahrenheit selects position 0, Celsius position 1.
		tempUnitSpinner.setAdapter(tempUnitAdapter);
		// 处理温度单位下拉框内容
		int position = TemperatureActivity.fahrenheit ? 0 : 1;
		// 选中先前保存的买
		tempUnitSpinner.setSelection(position);
	}
	//处理场景模式
	private void setupSceneSpinner(){
		// Position 0 here stands for testSceneOne being true, both below and in
		// SceneSelectListener.
		sceneItems.add(getString(R.string.body_test));
		sceneItems.add(getString(R.string.environment_test));
		sceneAdapter = new ArrayAdapter<String>(SettingsAct.this, R.layout.spinner_item, sceneItems);
		sceneAdapter.notifyDataSetChanged();
		sceneAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
		sceneSpinner.setAdapter(sceneAdapter);
		// 处理场景下拉框内容
		int position = TemperatureActivity.testSceneOne ? 0 : 1;
		// 选中先前保存的买
		sceneSpinner.setSelection(position);
	}
	// 处理滑动条
	private void setupSeekBars() {
		// 发烧报警
		// 设置滑动条的样式
		feverSeekBar.setTextSize(20);
		feverSeekBar.setTextColor(Color.BLACK);
		feverSeekBar.setTextPadding(10, 10, 10, 10);
		feverSeekBar.setTextOffset(0, 1);
		feverSeekBar.setThumbOffset(0, 0);
		// 设置保存的值为滑动条的初始值
		feverSeekBar.setProgress((int) (TemperatureActivity.feverThreshold * 10));
		// 健康偏高报警
		// 设置滑动条的样式
		healthSeekBar.setTextSize(20);
		healthSeekBar.setTextColor(Color.BLACK);
		healthSeekBar.setTextPadding(10, 10, 10, 10);
		healthSeekBar.setTextOffset(0, 1);
		healthSeekBar.setThumbOffset(0, 0);
		// 设置保存的值为滑动条的初始值
		healthSeekBar.setProgress((int) (TemperatureActivity.healthThreshold * 10));
		// 测量精度
		// 设置滑动条的样式
		precisionSeekBar.setTextColor(20);
		precisionSeekBar.setTextColor(Color.BLACK);
		precisionSeekBar.setTextPadding(10, 10, 10, 10);
		precisionSeekBar.setTextOffset(0, 1);
		precisionSeekBar.setThumbOffset(0, 0);
		precisionSeekBar.setTextSize(22);
		// The precision bar is offset by 20, so progress 20 means a correction of 0.0 and progress
		// 0 means -2.0. For example, calibrationOffset 0.3 gives progress 23.
		precisionSeekBar.setProgress((int) (TemperatureActivity.calibrationOffset * 10 + 20));
		// 各自设置Listener
		feverSeekBar.setOnSeekBarChangeListener(new FeverAlarmSeekListener());
		// The listeners are attached only after the three setProgress calls above, so restoring
		// saved values does not fire onProgressChanged and commit them again; the listener field
		// initializers also read the already-restored progress.
		healthSeekBar.setOnSeekBarChangeListener(new HealthAlarmSeekListener());
		precisionSeekBar.setOnSeekBarChangeListener(new PrecisionSeekListener());
		// 处理显示内容
		if (TemperatureActivity.fahrenheit) {// 如果上次保存的设置是华氏温度
			// Bar progress is tenths of a Celsius degree: progress 385 is 38.5℃, and 38.5 * 9 / 5
			// + 32 gives 101.3, shown as "101.30℉".
			double fever = (feverSeekBar.getProgress() / 10.0) * 9 / 5 + 32;
			double health = (healthSeekBar.getProgress() / 10.0) * 9 / 5 + 32;
			// The calibration is a difference between temperatures, so it is scaled by 9/5 with no
			// +32: progress 23 is 0.3℃, shown as "0.54℉".
			double precision = ((precisionSeekBar.getProgress() - 20) / 10.0)* 9 / 5;
			feverAlarmText.setText(formatter.format(fever) + "℉");
			healthAlarmText.setText(formatter.format(health) + "℉");
			precisionText.setText(formatter.format(precision) + "℉");
		} else {// 如果上次保存的设置是摄氏温度
			// Same tenths in Celsius: progress 375 shows "37.50℃", precision progress 18 shows
			// "-0.20℃".
			feverAlarmText.setText(formatter.format(feverSeekBar.getProgress() / 10.0)+ "℃");
			healthAlarmText.setText(formatter.format(healthSeekBar.getProgress() / 10.0) + "℃");
			precisionText.setText(formatter.format((precisionSeekBar.getProgress() - 20) / 10.0) + "℃");
		}

		// ///////////////////////控制滑动条的显示//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		if (feverEditing) {
			feverSeekBar.setVisibility(SeekBar.VISIBLE);
			feverButton.setText(R.string.save);
		} else {
			feverSeekBar.setVisibility(SeekBar.GONE);
			feverButton.setText(R.string.setting);
		}
		if (healthEditing) {
			healthSeekBar.setVisibility(SeekBar.VISIBLE);
			healthButton.setText(R.string.save);
		} else {
			healthSeekBar.setVisibility(SeekBar.GONE);
			healthButton.setText(R.string.setting);
		}
		if (precisionEditing) {
			precisionSeekBar.setVisibility(SeekBar.VISIBLE);
			precisionButton.setTag(R.string.save);
			precisionTips.setVisibility(TextView.VISIBLE);
		} else {
			precisionSeekBar.setVisibility(SeekBar.GONE);
			precisionButton.setText(R.string.setting);
			precisionTips.setVisibility(TextView.GONE);
		}
	}

	/**
	 * Converts a Celsius value only when the current unit is Fahrenheit, otherwise returns it
	 * unchanged: 37.0 becomes 98.6; because of the +32 it suits absolute temperatures, not
	 * offsets.
	 */
	public double convertTemp(double tmp) {
		if (TemperatureActivity.isFahrenheit()) {
			tmp = 9 * tmp / 5 + 32;
		}
		return tmp;
	}

	// 定义监听器////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	class BackClickListener implements OnClickListener {
		// 返回，从SettingAct回到TemperatureAct
		@SuppressLint("NewApi")
		public void onClick(View v) {
			// Drops the references to both switch icons, then finishes; overridePendingTransition
			// after finish makes the screen slide out to the right.
			onIcon = null;
			offIcon = null;
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	class LoginOpenListener implements OnClickListener {
		public void onClick(View v) {
			// LoginAct gets the fromSetting extra, and this activity finishes, so backing out of
			// login does not return to this instance.
			Intent intent = new Intent(SettingsAct.this, LoginAct.class);
			intent.putExtra("fromSetting", true);
			startActivity(intent);
			finish();
		}
	}
	class BabySettingOpenListener implements OnClickListener {
		public void onClick(View v) {
			// The flag is set before startActivity so it already holds true when HistoryAct
			// starts.
			isHistoryMode=true;
			Intent intent = new Intent(SettingsAct.this, HistoryAct.class);
			startActivity(intent);
			finish();
		}
	}
	class HistoryOpenListener implements OnClickListener {
		public void onClick(View v) {
			// Same target as the baby setting row, told apart only by the false flag.
			isHistoryMode=false;
			Intent intent = new Intent(SettingsAct.this, HistoryAct.class);
			startActivity(intent);
			finish();
		}
	}
	class WebOpenListener implements OnClickListener {
		public void onClick(View v) {
			// 调用自己的页面显示就关于信息
			Intent intent = new Intent(SettingsAct.this, WebAct.class);
			// Not finished, so back from WebAct returns to this screen.
			startActivity(intent);
		}
	}

	class NetworkModeToggleListener implements OnClickListener {
		// 联网优先数据模式切换开关
		public void onClick(View v) {
			// Turning network mode off leaves upload untouched; turning it on also forces upload
			// off, so this switch never leaves both on.
			if (TemperatureActivity.networkMode == true) {
				remoteModImage.setImageDrawable(offIcon);
				Toast.makeText(context, R.string.closeNetworkData,Toast.LENGTH_SHORT).show();
				TemperatureActivity.networkMode = false;
			} else {
				remoteModImage.setImageDrawable(onIcon);
				Toast.makeText(context, R.string.openNetworkData,Toast.LENGTH_SHORT).show();
				TemperatureActivity.networkMode = true;
				// The upload switch is updated in both its image and its flag so the display
				// matches the state.
				dataUpImage.setImageDrawable(offIcon);
				TemperatureActivity.uploadEnabled = false;
			}
		}
	}

	class UploadToggleListener implements OnClickListener {
		// 数据自动上传开关
		public void onClick(View v) {
			// Mirror of the network switch: enabling upload forces network mode off, disabling it
			// changes nothing else.
			if (TemperatureActivity.uploadEnabled == true) {
				dataUpImage.setImageDrawable(offIcon);
				Toast.makeText(context, R.string.closeNetworkUpload,Toast.LENGTH_SHORT).show();
				TemperatureActivity.uploadEnabled = false;
			} else {
				dataUpImage.setImageDrawable(onIcon);
				Toast.makeText(context, R.string.openNetworkUpload,Toast.LENGTH_SHORT).show();
				TemperatureActivity.uploadEnabled = true;
				// Switching the network image off keeps it in step with networkMode being cleared
				// below.
				remoteModImage.setImageDrawable(offIcon);
				TemperatureActivity.networkMode = false;
			}
		}

	}

	class FeverAlarmToggleListener implements OnClickListener {
		// 发烧报警设置开关
		public void onClick(View v) {
			// Only shows or hides the bar and swaps the button text; the threshold itself is
			// already committed on each drag step, so the "save" press stores nothing.
			if (feverEditing == true) {
				feverEditing = false;
				feverButton.setText(R.string.setting);
				feverSeekBar.setVisibility(SeekBar.GONE);
			} else {
				feverEditing = true;
				feverButton.setText(R.string.save);
				feverSeekBar.setVisibility(SeekBar.VISIBLE);
			}
		}
	}

	class HealthAlarmToggleListener implements OnClickListener {
		// 健康偏高报警设置开关
		public void onClick(View v) {
			if (healthEditing == true) {
				healthEditing = false;
				healthButton.setText(R.string.setting);
				healthSeekBar.setVisibility(SeekBar.GONE);
			} else {
				healthEditing = true;
				healthButton.setText(R.string.save);
				healthSeekBar.setVisibility(SeekBar.VISIBLE);
			}
		}
	}

	class PrecisionToggleListener implements OnClickListener {
		// 测量精度设置开关
		public void onClick(View v) {
			if (precisionEditing == true) {
				precisionEditing = false;
				precisionButton.setText(R.string.setting);
				precisionSeekBar.setVisibility(SeekBar.GONE);
				precisionTips.setVisibility(TextView.GONE);	
			} else {
				precisionEditing = true;
				precisionButton.setText(R.string.save);
				precisionSeekBar.setVisibility(SeekBar.VISIBLE);
				precisionTips.setVisibility(TextView.VISIBLE);
			}
		}
	}
	//温度单位
	class TempUnitSelectListener implements OnItemSelectedListener {

		/**
		 * Commits both the position and the visible label to "tempUnit_prefernces", then sets the
		 * unit and redraws all three labels from the static fields, not from the bars.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			// 处理spinner Adapter的显示和传递的值
			String tempUnit = parent.getItemAtPosition(position).toString();
			// 保存当前的选择
			SharedPreferences preTempUnit = getSharedPreferences("tempUnit_prefernces", MODE_PRIVATE);
			Editor tempUnitEditor = preTempUnit.edit();
			tempUnitEditor.putInt("position", position);
			tempUnitEditor.putString("tempUnit", tempUnit);
			tempUnitEditor.commit();
			// Static values are in Celsius degrees, the same values the bars hold in tenths.
			double fever = TemperatureActivity.feverThreshold;
			double health = TemperatureActivity.healthThreshold;
			double precision = TemperatureActivity.calibrationOffset;
			// Fahrenheit is picked by position 0 or by either literal label text; any other item
			// means Celsius.
			if (position == 0|| tempUnit.equals("Fahrenheit")||tempUnit.equals("华氏温度")) {
				TemperatureActivity.setFahrenheit(true);
				feverAlarmText.setText(formatter.format(convertTemp(fever)) + "℉");
				healthAlarmText.setText(formatter.format(convertTemp(health))+ "℉");
				// The offset is scaled by 1.8, the same 9/5 with no +32: 0.3 shows "0.54℉".
				precisionText.setText(formatter.format(precision * 1.8) + "℉");
			} else {
				TemperatureActivity.setFahrenheit(false);
				feverAlarmText.setText(formatter.format(fever) + "℃");
				healthAlarmText.setText(formatter.format(health) + "℃");
				precisionText.setText(formatter.format(precision) + "℃");
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	//场景模式
	class SceneSelectListener implements OnItemSelectedListener {

		/**
		 * Commits the position and label to "testSence_prefernces"; only the position decides the
		 * flag below.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			// 处理spinner Adapter的显示和传递的值
			String scene = parent.getItemAtPosition(position).toString();
			// 保存当前的选择
			SharedPreferences scenePrefs = getSharedPreferences("testSence_prefernces", MODE_PRIVATE);
			Editor sceneEditor = scenePrefs.edit();
			sceneEditor.putInt("position", position);
			sceneEditor.putString("testScene", scene);
			sceneEditor.commit();
			//true=身体测试,false=环境测试
			if (position == 0) {
				// Position 0 sets true, position 1 sets false.
				TemperatureActivity.testSceneOne = true;
			} else {
				TemperatureActivity.testSceneOne = false;
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	/**
	 * Keeps the fever bar at least one tenth above the health bar, then commits and publishes the
	 * value on every progress change.
	 */
	class FeverAlarmSeekListener implements OnSeekBarChangeListener {
		/**
		 * Starts at the bar's value (the listener is set after the bar), so a touch that ends
		 * without a change shows the current threshold.
		 */
		int progress = feverSeekBar.getProgress();

		public void onProgressChanged(SeekBar seekBar, int ArgProgress,
				boolean fromUser) {
			// Pushes fever up to one step above health: with health at 375, dragging fever to 370
			// resets it to 376, so the threshold becomes 37.6.
			if (feverSeekBar.getProgress() <= healthSeekBar.getProgress()) {
				feverSeekBar.setProgress(healthSeekBar.getProgress() + 1);
			}
			// Reads the bar again instead of using ArgProgress, so the value stored is the
			// corrected one.
			progress = feverSeekBar.getProgress();
			SharedPreferences alarmPrefs = getSharedPreferences("alarmTempSet",
					MODE_PRIVATE);
			Editor alarmEditor = alarmPrefs.edit();
			// Stored as integer tenths under "alarmTempSet", the same value that feeds
			// feverThreshold below. Each drag step is committed at once.
			alarmEditor.putInt("feverAlarmTem", progress);
			alarmEditor.commit();
			// Tenths to degrees: 376 becomes 37.6.
			TemperatureActivity.feverThreshold=progress/10.0;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * The label changes only when the touch ends, so during a drag the text lags behind the
		 * bar; progress 380 shows "38.00°C", or 100.4 as "100.40°F".
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 要显示的内容
			String str = formatter.format(progress / 10.0) + "°C";
			if (TemperatureActivity.fahrenheit == true) {
				str = ((progress / 10.0) * 9 / 5 + 32) + "";
				str = formatter.format(Double.parseDouble(str)) + "°F";
			}
			feverAlarmText.setText(str);
		}
	};

	/**
	 * Mirror of the fever listener: keeps health at least one tenth below fever and commits each
	 * change to the same preferences file.
	 */
	class HealthAlarmSeekListener implements OnSeekBarChangeListener {
		int progress = healthSeekBar.getProgress();

		public void onProgressChanged(SeekBar seekBar, int ArgProgress,
				boolean fromUser) {
			// With fever at 380, dragging health to 385 pulls it back to 379, so health stays
			// 37.9.
			if (healthSeekBar.getProgress() >= feverSeekBar.getProgress()) {
				healthSeekBar.setProgress(feverSeekBar.getProgress() - 1);
			}
			progress = healthSeekBar.getProgress();
			SharedPreferences alarmPrefs = getSharedPreferences("alarmTempSet",
					MODE_PRIVATE);
			Editor alarmEditor = alarmPrefs.edit();
			alarmEditor.putInt("healthAlarmTem", progress);
			alarmEditor.commit();
			// The static threshold is updated together with the stored tenths on each change.
			TemperatureActivity.healthThreshold=progress/10.0;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// 要显示的内容
			String str = formatter.format((progress / 10.0)) + "°C";
			if (TemperatureActivity.fahrenheit == true) {
				str = ((progress / 10.0) * 9 / 5 + 32) + "";
				str = formatter.format(Double.parseDouble(str)) + "°F";
			}
			healthAlarmText.setText(str);
		}
	};

	/**
	 * Unlike the threshold bars, this one only tracks progress while dragging and applies, shows
	 * and stores the value once the touch ends.
	 */
	class PrecisionSeekListener implements OnSeekBarChangeListener {
		int progress = precisionSeekBar.getProgress();

		public void onProgressChanged(SeekBar seekBar, int ArgProgress,
				boolean fromUser) {
			// Mid-drag values are kept only in this field, so calibrationOffset keeps its old
			// value until release.
			progress = precisionSeekBar.getProgress();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * Progress 15 gives (15 - 20) / 10 = -0.5, shown as "-0.50°C" or, scaled by 9/5,
		 * "-0.90°F".
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 要显示的内容
			double offset = ((progress - 20) / 10.0);
			// Published before the label and prefs so the new offset holds as soon as the touch
			// ends.
			TemperatureActivity.calibrationOffset=offset;
			String str = formatter.format(offset) + "°C";
			if (TemperatureActivity.fahrenheit == true) {
				str = (offset * 9 / 5) + "";
				str = formatter.format(Double.parseDouble(str)) + "°F";
			}
			precisionText.setText(str);
			SharedPreferences alarmPrefs = getSharedPreferences("alarmTempSet",
					MODE_PRIVATE);
			Editor alarmEditor = alarmPrefs.edit();
			// Stored as raw progress including the +20 shift, not in degrees: an offset of 0.3 is
			// saved as 23.
			alarmEditor.putInt("precision", progress);
			alarmEditor.commit();
			
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver stays live for the
		// whole life of this activity.
		this.unregisterReceiver(equipmentReceiver);
		System.gc();
		finish();
		super.onDestroy();
	}

	/*
	 * 接收硬件为主设备的广播
	 */
	private class EquipmentReceiver extends BroadcastReceiver {

		/**
		 * A receiver registered without a handler gets its broadcasts on the main thread, where
		 * refreshSerial's view updates have to run.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 检测到的主设备变化，刷新序列号和电量显示
			refreshSerial();
		}

	}
}
