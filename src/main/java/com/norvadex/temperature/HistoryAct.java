/*
 * Shows the current baby's name and photo. Outside settings mode it also lists that baby's
 * temperature records, merged into one row per date; in settings mode it instead offers adding,
 * switching and long-press deleting babies. Baby state lives in the shared static
 * TemperatureActivity.babies list, and each change to the flags or entries is written to the
 * FinalDb database. After a switch or delete, the records are re-queried by the current baby's
 * which value, regrouped into groupedRecords and handed to HistoryAdapter, then refreshCurrentBaby
 * redraws the header. The photo can be replaced by picking a gallery image, cropping it through
 * the system crop intent and saving the result as a JPEG file.
 */
package com.norvadex.temperature;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvadex.temperature.javaBean.Baby;
import com.norvadex.temperature.javaBean.Temperature;
import com.norvadex.temperature.util.BitmapLoader;
import com.norvadex.temperature.util.DateUtil;
import com.norvadex.temperature.view.ChartPoint;
import com.norvadex.temperature.adapter.HistoryAdapter;
import net.tsz.afinal.FinalDb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("SdCardPath")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HistoryAct extends Activity {

    Button backButton;
    ImageView babyPhotoView;
    ListView babySelectList;// 选择宝宝筛选项
    TextView historyRecordView,changeBabyView, addBabyView,babyNameView;
    ListView childHistoryList; // 温度记录显示列表
    FinalDb dbManager; // 数据库操作类
    // 两个适配器
    HistoryAdapter historyAdapter;
    BabyListAdapter babyAdapter;
    List<Temperature> temperatures; // 数据
    List<Temperature> groupedRecords; // 分组后的的数据
    AlertDialog babyDialog; // 选择宝宝对话框
    LinearLayout dialogLayout;
    int pickedYear;
    int pickedMonth;
    int pickedDay;
    EditText babyNameInput, babySexInput, babyBirthdayInput; // 增加宝宝弹出对话框

    ArrayList<ChartPoint> chartPoints = new ArrayList<ChartPoint>();
    /**
     * currentTemperature and currentDate hold the group that groupRecords is building, and both
     * are reseeded from the first record on each call.
     */
    Temperature currentTemperature = null;
    String currentDate = "00-00-00";

    public static final String TEMP_IMAGE_PATH = Environment
            .getExternalStorageDirectory() + "/image/temp.jpg"; // 裁剪后的图片路径
    /**
     * Requested crop output size in pixels, passed as outputX and outputY, so with the 1:1 aspect
     * the returned square is 126 by 126.
     */
    private static int cropWidth = 126;
    private static int cropHeight = 126;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_act);
        dbManager = FinalDb.create(this);
        backButton = (Button) findViewById(R.id.bt_historyBack);
        historyRecordView = (TextView) findViewById(R.id.historyrecord);
        addBabyView = (TextView) findViewById(R.id.title_btn_add);
        changeBabyView = (TextView) findViewById(R.id.bt_changeBaby);
        babyNameView = (TextView) findViewById(R.id.tv_bbName);
        childHistoryList = (ListView) findViewById(R.id.child_hist);
        babyPhotoView = (ImageView) findViewById(R.id.iv_babyPhoto);

        temperatures = new ArrayList<Temperature>();
        groupedRecords = new ArrayList<Temperature>();
        // The default where clause matches records whose which column is empty. The loop below
        // replaces it with the clause for the last baby flagged current.
        String which = "which=''";
        // 获取当前宝宝的温度记录
        for (Baby baby : TemperatureActivity.babies) {
            which = baby.isIscurrent() ? "which='" + baby.getWhich() + "'"
                    : which;
        }
        // findAllByWhere returns raw rows, possibly several per date. groupRecords runs only when
        // there is at least one row, because it reads element 0 first.
        temperatures.addAll(dbManager.findAllByWhere(Temperature.class, which));

        // 对记录进行分组操作....
        if (temperatures.size() > 0)
            groupRecords(temperatures);
        // 创建一个适配器
        historyAdapter = new HistoryAdapter(this, groupedRecords);
        childHistoryList.setAdapter(historyAdapter);

        // The switch button appears only when there is a second baby to switch to. The else branch
        // below hides it again outside settings mode.
        if (TemperatureActivity.babies.size() > 1) {
            changeBabyView.setVisibility(View.VISIBLE);
        }

        // dialogLayout wraps babySelectList, so the same list view is reused as the body of
        // babyDialog each time it opens. ChangeBabyClickListener installs a fresh adapter before
        // each showing.
        dialogLayout = new LinearLayout(this); // 初始化

        dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        babySelectList = new ListView(this);
        babySelectList.setFadingEdgeLength(0);

        dialogLayout.addView(babySelectList);
        babyDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.select_baby)//选择宝宝
                .setView(dialogLayout)
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {//返回
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
        // Touches outside the dialog do not dismiss it; only the back button or a selection closes
        // it.
        babyDialog.setCanceledOnTouchOutside(false);

        babySelectList.setOnItemClickListener(new BabySelectListener());
        babySelectList.setOnItemLongClickListener(new BabyLongClickListener());
        changeBabyView.setOnClickListener(new ChangeBabyClickListener());
        childHistoryList.setOnTouchListener(new ChildTouchListener());
        childHistoryList
                .setOnItemClickListener(new RecordItemClickListener());
        addBabyView.setOnClickListener(new AddBabyClickListener());

        if (backButton == null)
            Log.e("bt_historyBack == ", " null");
        else {
            Log.e("bt_historyBack != ", " null");
            backButton.setOnClickListener(new BackClickListener());
        }
        babyPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 marks the gallery pick, which onActivityResult turns into a crop
                // request.
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                startActivityForResult(i, 0);
            }
        });

        if (SettingsAct.isHistoryMode) {// 显示宝宝设置标题并隐藏历史记录列表
            historyRecordView.setText(R.string.baby_setting);
            childHistoryList.setVisibility(View.GONE);
        } else {// 隐藏切换宝宝和添加宝宝按钮
            changeBabyView.setVisibility(View.GONE);
            addBabyView.setVisibility(View.GONE);
        }

        // Runs last so the header shows the current baby in either mode.
        refreshCurrentBaby();

    }

    /**
     * Merges consecutive records that share a date into one entry in groupedRecords, so records
     * for one date must be adjacent in nonGrouped. The first record of each run is reused as the
     * group object, and its time and temperature lists are overwritten in memory with the joined
     * lists of the whole run. The list strings are appended exactly as stored, with no separator
     * added, and the list must not be empty.
     */
    private void groupRecords(List<Temperature> nonGrouped) {
        // 对数据库里面的温度记录值进行分组
        int count = 0;
        currentTemperature = nonGrouped.get(0);
        currentDate = currentTemperature.getDate();
        String str_timelist = "";
        String str_temperaturelist = "";
        // The first record always matches currentDate, so it opens the run by appending its own
        // lists to the empty strings.
        for (Temperature temperature : nonGrouped) {
            String date = temperature.getDate();
            Log.e("date == ", date + "-------------------");
            Log.e("predate == ", currentDate + "-------------------");
            if (date.equals(currentDate)) {
                str_timelist += temperature.getTimelist();
                str_temperaturelist += temperature.getTemperaturelist();
                Log.e("str_temperaturelist == ", str_temperaturelist);
            } else {
                // ... a new group info , add to result
                String[] strNums = str_temperaturelist.split(",");

                // Example: a merged list "36.5,37.2" gives count 2, max 37.2, sum 73.7 and average
                // 36.85.
                count = strNums.length;
                double temperaturSum = 0;
                // The maximum starts at 0, so only values above zero can become the max.
                double temperaturMax = 0;
                for (String strNum : strNums) {
                    double temp = Double.parseDouble(strNum);
                    if (temp > temperaturMax) {
                        temperaturMax = temp;
                    }
                    temperaturSum += temp;
                }

                // Rounds off the floating-point noise, then truncates to two decimals: 37.456
                // becomes 37.45, 37.699999999999996 becomes 37.7.
                String maxtemp = Math.round(temperaturMax * 1000000) / 10000 / 100.0 + "";//最大值
                String averagetemp = Math.round(temperaturSum / count * 1000000) / 10000 / 100.0 + "";//平均数
                currentTemperature.setTimelist(str_timelist);
                currentTemperature.setTemperatureList(str_temperaturelist);
                currentTemperature.setAveragetemp(averagetemp);
                currentTemperature.setMaxtemp(maxtemp);
                groupedRecords.add(currentTemperature);

                // ... start a new current
                currentTemperature = temperature;
                currentDate = temperature.getDate();
                str_timelist = temperature.getTimelist();
                str_temperaturelist = temperature.getTemperaturelist();

            }

        }
        // 添加最后一组数据
        String[] strNums = str_temperaturelist.split(",");

        // Groups close only when the date changes, so the final run is still open here and is
        // closed with the same computation as above.
        count = strNums.length;
        double temperaturSum = 0;
        double temperaturMax = 0;
        for (String strNum : strNums) {
            double temp = Double.parseDouble(strNum);
            if (temp > temperaturMax) {
                temperaturMax = temp;
            }
            temperaturSum += temp;
        }
        String maxtemp = Math.round(temperaturMax * 1000000) / 10000 / 100.0 + "";
        String averagetemp = Math.round(temperaturSum / count * 1000000) / 10000 / 100.0 + "";
        currentTemperature.setTimelist(str_timelist);
        currentTemperature.setTemperatureList(str_temperaturelist);
        currentTemperature.setAveragetemp(averagetemp);
        currentTemperature.setMaxtemp(maxtemp);
        groupedRecords.add(currentTemperature);

    }

    /**
     * Finds the baby flagged current, shows its name and loads its photo from the path in its
     * image field. If that field is empty, the default head drawable is center-cropped to 200
     * pixels, saved under name plus id, and the path is stored with dbManager.update before
     * loading.
     */
    private void refreshCurrentBaby() {
        //baby头像
        for (Baby baby : TemperatureActivity.babies) {
            if (baby.isIscurrent()) {
                babyNameView.setText(baby.getName());
                if ("".equals(baby.getImage())) {
                    // First time, need init the HEADIMAGE
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.head_default);
                    baby.setImage(saveBitmap(baby.getName() + baby.getId(),
                            centerCropSquare(bitmap, 200)));
                    dbManager.update(baby);
                }
                babyPhotoView
                        .setImageBitmap(BitmapLoader.loadBitmap(baby.getImage()));
            }
        }
        System.gc();
    }

    /**
     * Drops from temperatures every raw record dated like the chosen group, passing each to
     * dbManager.delete. groupedRecords is not touched here.
     */
    public void deleteGroupAt(int position) {
        // The group's date identifies its raw rows, because groupRecords built the group from
        // every adjacent row with that date.
        String date = groupedRecords.get(position).getDate();
        int i = 0;
        Iterator<Temperature> iter = temperatures.iterator();
        while (iter.hasNext()) {
            Temperature temp = iter.next();
            if (temp.getDate().equals(date)) {
                dbManager.delete(temp);
                // Removing through the iterator keeps the scan over temperatures valid while
                // entries are dropped.
                iter.remove();
                Log.e("delete ", i + "");
                i++;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips both branches when the user backs out of the picker or the crop.
        if (resultCode != RESULT_CANCELED) {
            // 读取相册缩放图片
            switch (requestCode) {
                case 0:
                    // Request 0 comes from the photo click. The chosen image URI goes straight to
                    // the crop intent, whose result comes back as request 2.
                    startCrop(data.getData());
                    break;
                // 处理结果
                case 2:
                    if (data != null) {
                        handleCropResult(data);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 处理截取的图片
    private void handleCropResult(Intent result) {
        // Because return-data is set, the crop activity sends the cropped bitmap inline in the
        // "data" extra. The bitmap is shown at once and written to disk under the current baby's
        // name plus id, and the new path is saved on that baby.
        Bundle extras = result.getExtras();
        if (null != extras) {
            // 取出位图
            Bitmap bmp = extras.getParcelable("data");

            if (null != bmp) {
                // 以Drawable形式传入setImageDrawable()方法来设置图片
                BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bmp);
                babyPhotoView.setImageDrawable(bmpDraw);
                for (Baby baby : TemperatureActivity.babies) { // 改变Baby属性
                    if (baby.isIscurrent()) {
                        Log.e("babyImgName=760========",
                                baby.getName() + baby.getId());
                        baby.setImage(saveBitmap(
                                baby.getName() + baby.getId(), bmp));
                        dbManager.update(baby);
                    }
                }
            }
        }
    }

    /**
     * Save指定的bitmap的显示图像到外部存储空间
     *
     * @param fileName 新文件的名称（不含扩展名，会自动加上“.jpg”）
     * @param bmp      要save，作为一个文件的位图
     * @return 文件的完整的路径
     */

    public static String saveBitmap(final String fileName, final Bitmap bmp) {
        // 判断文件夹是否存在
        File dir = new File("/sdcard/tempreture/");
        // mkdirs also creates any missing parent folders of the target directory.
        if (!dir.exists())
            dir.mkdirs();
        // 构建文件地址
        String path = "/sdcard/tempreture/" + fileName + ".jpg";
        File myCaptureFile = new File(path);
        try {
            myCaptureFile.createNewFile();

        } catch (IOException e1) {
        }
        try {
            // Quality 100 writes the JPEG at maximum quality. The same path is returned whether or
            // not this write threw.
            FileOutputStream out = new FileOutputStream(myCaptureFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    // 裁剪开始
    private void startCrop(Uri data) {
        // Asks the system crop activity for a 1:1 crop scaled to cropWidth by cropHeight and
        // returned inline. Request code 2 routes the result to handleCropResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置数据为相册uri和制定图片类型
        intent.setDataAndType(data, "image/*");
        // 设置裁剪
        intent.putExtra("crop", true);
        // 自动缩放位图
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);

        intent.putExtra("return-data", true);

        startActivityForResult(intent, 2);
    }

    // 放大或者缩小原图大小
    public static Bitmap centerCropSquare(Bitmap bitmap, int size) {
        // Scales the image so its shorter side equals size, then cuts the centered size-by-size
        // square. A null bitmap, a non-positive size, or a failed scale or crop yields null.
        if (bitmap == null || size <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap scaleBitmap = null;
        Bitmap cropBitmap = null;
        // An image with either side already at or below size comes back unchanged, so the result
        // is not square in that case.
        if (w <= size || h <= size) {
            return bitmap;
        }
        int orgMaxWH = Math.max(w, h);
        int orgMinWH = Math.min(w, h);
        // Example: 400 by 300 with size 200 gives 400*200/300 = 266 in integer math, so the image
        // scales to 266 by 200 and is cropped from x 33, y 0.
        int scaleMinWH = orgMaxWH * size / orgMinWH;
        int scaleW = w > h ? scaleMinWH : size;
        int scaleH = w > h ? size : scaleMinWH;
        try {
            scaleBitmap = Bitmap.createScaledBitmap(bitmap, scaleW, scaleH, true);
        } catch (Exception e) {
            return null;
        }
        int x = (scaleW - size) / 2;
        int y = (scaleH - size) / 2;
        try {
            cropBitmap = Bitmap.createBitmap(scaleBitmap, x, y, size, size);
        } catch (Exception e) {
            return null;
        }
        scaleBitmap.recycle();
        return cropBitmap;
    }

    // 弹出日期选择对话框
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Id 1 comes from showDialog(1) on the birthday field and builds a date picker with fixed
        // starting values; other ids return null. With this callback style, Android creates the
        // dialog once per id and reuses it on later showDialog calls.
        Dialog dialog = null;
        switch (id) {
            case 1:
                pickedYear = 2015;
                // pickedMonth is handed to DatePickerDialog as its zero-based month index.
                pickedMonth = 5;
                pickedDay = 1;
                dialog = new DatePickerDialog(this, dateSetListener, pickedYear,
                        pickedMonth, pickedDay);
                break;
            default:
                break;
        }
        return dialog;
    }

    // 设置Dialog选择好时间
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            pickedYear = year;
            String mon, day;
            // monthOfYear is zero-based, so it is shifted by one, and both month and day are
            // padded to two digits. For example, month index 2 and day 5 become "03" and "05" in
            // the year-month-day text.
            if (monthOfYear < 9) {
                pickedMonth = monthOfYear + 1;
                mon = "0" + pickedMonth;
            } else {
                pickedMonth = monthOfYear + 1;
                mon = pickedMonth + "";
            }
            if (dayOfMonth <= 9) {
                pickedDay = dayOfMonth;
                day = "0" + pickedDay;
            } else {
                pickedDay = dayOfMonth;
                day = pickedDay + "";
            }
            pickedDay = dayOfMonth;
            babyBirthdayInput.setText(year + "-" + mon + "-" + day);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 隐藏输入狂中弹出的键盘
    private void hideKeyboard(View v) {
        // Hides the soft keyboard for the window that holds v. A view without a window token is
        // skipped, and any exception is swallowed.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder win = v.getWindowToken();
            if (win != null) {
                imm.hideSoftInputFromWindow(win, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * On focus, shows a two-choice dialog so the sex is picked rather than typed.
     */
    class SexFocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            hideKeyboard(v);

            if (hasFocus) {
                // show dialog
                hideKeyboard(v);
                // The field resolves the male and female strings by setting each one and reading
                // it back, then resets to the baby_sex prompt before the dialog opens.
                babySexInput.setText(R.string.male);
                String sex1 = babySexInput.getText().toString();
                babySexInput.setText(R.string.female);
                String sex2 = babySexInput.getText().toString();
                babySexInput.setText(R.string.baby_sex);
                new AlertDialog.Builder(HistoryAct.this)
                        .setTitle(R.string.baby_sex)
                        .setSingleChoiceItems(new String[]{sex1, sex2}, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Choice 0 is male, matching the array order and the
                                        // preselected index 0.
                                        if (which == 0) {
                                            babySexInput
                                                    .setText(R.string.male);
                                        } else {
                                            babySexInput
                                                    .setText(R.string.female);
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        }
    }
    // 增加宝宝按确定按钮的监听事件
    class AddBabyConfirmListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // All three fields must be non-empty. They start filled with prompt texts, so prompts
            // left untouched still pass this check.
            if (!("".equals(babyNameInput.getText().toString()))
                    && !("".equals(babySexInput.getText().toString()))
                    && !("".equals(babyBirthdayInput.getText().toString()))) {

                Baby babyNew = new Baby(babyNameInput.getText().toString(), "",
                        babySexInput.getText().toString(), babyBirthdayInput
                        .getText().toString());

                babyNew.setIscurrent(true);// New baby will be shown as current .

                // The post-increment hands out the current counter value as the id and advances
                // the shared counter.
                babyNew.setId(TemperatureActivity.babyCounter++);
                // The baby table is cleared and each existing baby is re-saved with its current
                // flag off, then the new baby is saved. As a result, only the new baby is stored
                // as current.
                dbManager.deleteAll(Baby.class);
                for (Baby baby : TemperatureActivity.babies) {
                    baby.setIscurrent(false);// original baby change to not
                    // current
                    dbManager.save(baby);
                    Log.e("haha", "-----------" + baby.getData()
                            + baby.getGender());
                }
                TemperatureActivity.babies.add(babyNew); // add new BABY .
                dbManager.save(babyNew); // add new baby .

                if (TemperatureActivity.babies.size() > 1) { // >1 show change baby view.
                    changeBabyView.setVisibility(View.VISIBLE);
                }
                // 刷新页面
                refreshCurrentBaby();
            } else {
                Toast.makeText(HistoryAct.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
    // 添加宝宝按钮监听事件
    class AddBabyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The field references are read from this inflated view, so the confirm listener works
            // on the same EditTexts the dialog shows.
            final View addBabyView = getLayoutInflater().inflate(R.layout.input_baby_info,
                    null);
            new AlertDialog.Builder(HistoryAct.this)
                    .setTitle(R.string.add_baby)
                    .setPositiveButton(R.string.ok,
                            new AddBabyConfirmListener())
                    .setNegativeButton(R.string.cancel, null)
                    .setView(addBabyView).show();
            // 弹出对话框
            babyNameInput = (EditText) addBabyView
                    .findViewById(R.id.editText1);
            babySexInput = (EditText) addBabyView
                    .findViewById(R.id.editText2);
            babyBirthdayInput = (EditText) addBabyView
                    .findViewById(R.id.editText3);
            babyNameInput.setText(R.string.baby_name);
            babySexInput.setText(R.string.baby_sex);
            babyBirthdayInput.setText(R.string.baby_birthday);
            babyNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The name field clears its prompt on focus, while the sex and birthday fields
                    // open dialogs on focus instead.
                    if (hasFocus)
                        babyNameInput.setText("");
                }
            });
            babySexInput.setOnFocusChangeListener(new SexFocusListener());

            babyBirthdayInput.setClickable(true);
            babyBirthdayInput
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {

                                hideKeyboard(v);
                                // Id 1 reaches onCreateDialog, which builds the date picker whose
                                // listener writes into babyBirthdayInput.
                                showDialog(1);
                            }
                        }
                    });
        }
    }
    // 宝宝历史记录条目点击事件
    class RecordItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // chartPoints is rebuilt from the tapped day's merged lists. With no points a toast is
            // shown; otherwise only the slide animation pair is applied.
            buildChartPoints(groupedRecords.get(position));
            if (chartPoints.size() == 0) {
                Toast.makeText(HistoryAct.this, "no data",//无数据
                        Toast.LENGTH_LONG).show();

            } else {
                HistoryAct.this.overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }

        }
    }
    class ChildTouchListener implements View.OnTouchListener {

        float x, y;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On each press the adapter is refreshed and the press position is stored in x and y.
            // Returning false leaves the event to the list, so scrolling and item clicks still
            // work.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                historyAdapter.notifyDataSetChanged();

                x = event.getX();
                y = event.getY();
            }

            return false;
        }

    }
    class ChangeBabyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            System.gc();
            // Each opening builds a new BabyListAdapter over the shared babies list, so the dialog
            // reflects any additions and deletions.
            babyAdapter = new BabyListAdapter(TemperatureActivity.babies,
                    HistoryAct.this);
            babySelectList.setAdapter(babyAdapter);
            babyDialog.show();
        }
    }
    // 宝宝列表点击事件
    class BabySelectListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Clears every flag and sets only the tapped position, which relies on row positions
            // matching indexes in TemperatureActivity.babies.
            for (Baby baby : TemperatureActivity.babies)
                baby.setIscurrent(false);
            TemperatureActivity.babies.get(position).setIscurrent(true);

            // The whole table is rewritten, deleteAll and then one save per baby, to persist the
            // new flags.
            dbManager.deleteAll(Baby.class);
            for (Baby cBaby : TemperatureActivity.babies) {
                Log.e("304------", "304---------");
                dbManager.save(cBaby);
                Log.e("haha", "==========" + cBaby.getData() + cBaby.getGender());
            }

            String which = "which='"
                    + TemperatureActivity.babies.get(position).getWhich() + "'";
            // A new list replaces temperatures, so deleteGroupAt afterwards scans the selected
            // baby's rows.
            temperatures = new ArrayList<Temperature>();
            temperatures.addAll(dbManager.findAllByWhere(Temperature.class, which));
            groupedRecords.clear();
            if (temperatures.size() > 0)
                groupRecords(temperatures);

            historyAdapter.setTemperatures(groupedRecords);

            refreshCurrentBaby();
            babyDialog.cancel();

        }

    }
    // 宝宝长按事件
    class BabyLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {

            // Deleting requires at least two babies. With one baby, the long press is still
            // consumed and nothing changes.
            Baby baby = new Baby();
            if (TemperatureActivity.babies.size() > 1) {
                if (TemperatureActivity.babies.get(position).isIscurrent()) {
                    baby = TemperatureActivity.babies.get(position);
                    baby.setIscurrent(false);
                    dbManager.update(baby);
                    // If the removed baby was current, the flag moves to index 1 when index 0 is
                    // removed, and to index 0 otherwise. This happens before removal, so those
                    // indexes still hold.
                    if (position == 0) {
                        TemperatureActivity.babies.get(position + 1).setIscurrent(true);
                        dbManager.update(TemperatureActivity.babies.get(position + 1));
                    } else {
                        TemperatureActivity.babies.get(0).setIscurrent(true);
                        dbManager.update(TemperatureActivity.babies.get(0));
                    }
                } else
                    baby = TemperatureActivity.babies.get(position);

                // The baby reference is kept so it can still be passed to dbManager.delete after
                // leaving the list.
                TemperatureActivity.babies.remove(position);
                dbManager.delete(baby);

                babyAdapter.setBabies(TemperatureActivity.babies);


                // Starts with an empty where clause, and the loop picks the which value of the
                // baby now flagged current.
                String which = "";
                for (Baby baby2 : TemperatureActivity.babies) {
                    which = baby2.isIscurrent() ? "which='" + baby2.getWhich()
                            + "'" : which;
                }
                temperatures = new ArrayList<Temperature>();
                temperatures.addAll(dbManager.findAllByWhere(Temperature.class, which));
                groupedRecords.clear();
                if (temperatures.size() > 0)
                    groupRecords(temperatures);

                historyAdapter.setTemperatures(groupedRecords);

                refreshCurrentBaby();

            }
            // Returning true consumes the long press, so it does not also fire the item click that
            // would select the baby.
            return true;
        }

    }
    // 返回监听事件
    class BackClickListener implements View.OnClickListener {

        @SuppressLint("NewApi")
        @Override
        public void onClick(final View v) {

            System.gc();// 启动垃圾回收
            HistoryAct.this.overridePendingTransition(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            // finish() closes the screen; the system then calls onDestroy.
            HistoryAct.this.finish();// 结束此activity
        }

    }

    @Override
    protected void onDestroy() {

        HistoryAct.this.finish();
        System.gc();// 启动垃圾回收
        super.onDestroy();
    }

    /**
     * Build chart points.
     *
     * @param record the Temperature record.
     */
    public void buildChartPoints(Temperature record) {
        // Each timestamp in the comma list is parsed as a long and formatted by
        // DateUtil.formatClock into hour, minute and second parts. These become fractional hours,
        // paired with the temperature at the same index, so the temperature list needs at least as
        // many entries as the time list.
        this.chartPoints.clear();
        String times = record.getTimelist();
        String tempers = record.getTemperaturelist();

        String[] timesArray = times.split(",");
        String[] temperArray = tempers.split(",");

        for (int i = 0; i < timesArray.length; i++) {
            String[] date = DateUtil.formatClock(Long.parseLong(timesArray[i])).split("-");

            int hour = Integer.parseInt(date[0]);
            int minute = Integer.parseInt(date[1]);
            int second = Integer.parseInt(date[2]);

            // Example: 14, 30 and 36 give 14 + 1836/3600 = 14.51 hours.
            double time = hour + (60 * minute + second) / (60 * 60.0);
            double temperature = Double.parseDouble(temperArray[i]);

            ChartPoint point = new ChartPoint(time, temperature);
            chartPoints.add(point);
        }

    }

}
