/*
 * Drives the history and baby settings screens end to end. Each test writes babies and Temperature
 * rows straight into the database through FinalDb, opens a screen from the main activity, and
 * checks list rows, stored data, chart points and toasts. Static fields on TemperatureActivity and
 * SettingsAct keep their values between tests, so reset puts them back before each one. The main
 * controller is kept in main so that end can tear it down. Helpers find the current baby's key,
 * write records with one time per reading, press dialog buttons and read list cells through the
 * adapter.
 */
package com.norvadex.temperature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import net.tsz.afinal.FinalDb;
import com.norvadex.temperature.javaBean.*;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    ActivityController<TemperatureActivity> main;
    FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());

    @Before public void reset() {
        android.animation.ValueAnimator.setDurationScale(0); // animations off: the searching pulse ends at once
        // These statics outlive a single test, so without the reset one test's babies, units or
        // threshold would leak into the next.
        TemperatureActivity.babies = new ArrayList<>();
        TemperatureActivity.babyCounter = 0;
        TemperatureActivity.fahrenheit = false;
        TemperatureActivity.feverThreshold = 38.0;
        SettingsAct.isHistoryMode = false;
        TemperatureActivity.language = TemperatureActivity.country = "";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After public void end() { if (main != null) main.pause().stop().destroy(); }

    /** Starts the main screen and opens HistoryAct from the header (row 0) or a settings row. */
    HistoryAct open(int row) {
        // The main screen is built once per test, so later calls to open reuse it.
        if (main == null) main = Robolectric.buildActivity(TemperatureActivity.class).setup();
        Activity from = main.get();
        from.findViewById(row == 0 ? R.id.fl_baby : R.id.bt_setting).performClick();
        if (row != 0) {
            // For a settings row, the intent the main screen started is replayed into a real
            // SettingsAct. The row clicked there is what starts HistoryAct.
            from = Robolectric.buildActivity(SettingsAct.class, shadowOf(from).getNextStartedActivity()).setup().get();
            from.findViewById(row).performClick();
        }
        return Robolectric.buildActivity(HistoryAct.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    String current() {
        // Returns the key of the first baby flagged current, or null when none is.
        for (Baby b : TemperatureActivity.babies) if (b.isIscurrent()) return b.getWhich();
        return null;
    }

    void rec(String which, String date, String temps, long time) {
        String times = "";
        // One copy of the time is written per reading: "36.5,38.456," splits into two parts,
        // giving "1,1,". A negative time writes just ",", so the record has readings but no times.
        for (int i = temps.split(",").length; i > 0; i--) times += time + ",";
        db.save(new Temperature(which, "0", "0", "0", "0", date, "", "", time < 0 ? "," : times, temps));
    }

    void ok(AlertDialog d) {
        // Idling after the click lets work the button posted to the main looper finish before the
        // test checks results.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Baby stored(String name) {
        return db.findAllByWhere(Baby.class, "name='" + name + "'").get(0);
    }

    TextView cell(HistoryAct h, int row, int id) {
        ListView list = h.findViewById(R.id.child_hist);
        // Rows are built straight from the adapter with no recycled view, so they need not be on
        // screen.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test public void historyShowsCurrentBabysDaysNewestFirst() {
        main = Robolectric.buildActivity(TemperatureActivity.class).setup();
        // The two records for one day merge into a single row. Its maximum shows 38.45 for 38.456,
        // and its average of three readings, 111.956 / 3 = 37.3187, shows 37.31, so the figures
        // are cut rather than rounded.
        rec(current(), "2024-05-01", "36.5,38.456,", 1);
        rec(current(), "2024-05-01", "37.0,", 1);
        rec(current(), "2024-05-02", "36.0,36.1,36.5,", 1);
        // A record filed under another key must stay out of the list, which is why the count is
        // two.
        rec("other", "2024-05-03", "39.0,", 1);
        HistoryAct h = open(0);
        ListView list = h.findViewById(R.id.child_hist);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.title_btn_add).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2024-05-02", cell(h, 0, R.id.tv_historyDate).getText().toString());
        assertEquals("36.2", cell(h, 0, R.id.tv_aveTemperature).getText().toString());
        assertEquals("2024-05-01", cell(h, 1, R.id.tv_historyDate).getText().toString());
        assertEquals("38.45", cell(h, 1, R.id.tv_maxTemperature).getText().toString());
        assertEquals("37.31", cell(h, 1, R.id.tv_aveTemperature).getText().toString());
        assertEquals(Color.RED, cell(h, 1, R.id.tv_historyDate).getCurrentTextColor());
        assertNotEquals(Color.RED, cell(h, 0, R.id.tv_maxTemperature).getCurrentTextColor());
        // The fever row's view is passed back as the convertView for a normal row, so the adapter
        // must reset the red colour, not only set it.
        View recycled = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list); // the fever row's view reused
        assertNotEquals(Color.RED, ((TextView) recycled.findViewById(R.id.tv_historyDate)).getCurrentTextColor());
        TemperatureActivity.fahrenheit = true;
        TemperatureActivity.feverThreshold = 36.5;
        // 36.5 × 1.8 + 32 = 97.7. The next expectations match converting the already cut Celsius
        // values: 38.45 gives 101.21, and 37.31 gives 99.158, shown as 99.15.
        assertEquals("97.7", cell(h, 0, R.id.tv_maxTemperature).getText().toString());
        assertEquals("101.21 99.15", cell(h, 1, R.id.tv_maxTemperature).getText() + " " + cell(h, 1, R.id.tv_aveTemperature).getText());
        // A maximum equal to the threshold turns red, so equality counts as fever.
        assertEquals(Color.RED, cell(h, 0, R.id.tv_maxTemperature).getCurrentTextColor());
    }

    @Test public void deleteButtonRemovesThatDate() {
        main = Robolectric.buildActivity(TemperatureActivity.class).setup();
        rec(current(), "2024-05-01", "36.5,", 1);
        rec(current(), "2024-05-02", "37.5,", 1);
        rec(current(), "2024-05-02", "37.0,", 1);
        HistoryAct h = open(0);
        ListView list = h.findViewById(R.id.child_hist);
        // Row 0 is the newer day, which has two records. Both are removed, leaving one row and one
        // stored record.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_delete).performClick();
        assertEquals(1, list.getCount()); // what the list was told: the count after the removal
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2024-05-01", cell(h, 0, R.id.tv_historyDate).getText().toString());
        List<Temperature> left = db.findAll(Temperature.class);
        assertEquals(1, left.size());
        assertEquals("2024-05-01", left.get(0).getDate());
    }

    @Test public void tappingRowBuildsChartOrSaysNoData() {
        main = Robolectric.buildActivity(TemperatureActivity.class).setup();
        rec(current(), "2024-05-01", "36.5,", -1);
        rec(current(), "2024-05-02", "37.5,38.0,", new GregorianCalendar(2024, 4, 2, 14, 30, 36).getTimeInMillis());
        HistoryAct h = open(R.id.rL_checkHistory);
        ListView list = h.findViewById(R.id.child_hist);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(2, h.chartPoints.size());
        // 14 hours, 30 minutes and 36 seconds give 14 + 0.5 + 0.01 = 14.51 hours on the x axis.
        assertEquals(14.51, h.chartPoints.get(1).getTime(), 0.001);
        assertEquals(38.0, h.chartPoints.get(1).getTemperature(), 0);
        assertNotEquals("no data", ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // The older row was written with no times, so tapping it shows the toast instead of
        // building a chart.
        assertEquals("no data", ShadowToast.getTextOfLatestToast());
    }

    @Test public void addBabyMakesItTheOnlyCurrentOne() {
        HistoryAct h = open(R.id.rL_babySetting);
        // The hidden change button, and the count of two after one add, show that a single baby
        // already exists when the screen opens.
        assertEquals(View.GONE, h.findViewById(R.id.bt_changeBaby).getVisibility());
        h.findViewById(R.id.title_btn_add).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = d.findViewById(R.id.editText1), sex = d.findViewById(R.id.editText2);
        sex.requestFocus();
        // Focusing the gender field opens a choice list; item 1 is the one stored as Girl.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        name.requestFocus();
        assertEquals("", name.getText().toString());
        name.setText("Mia");
        d.findViewById(R.id.editText3).requestFocus();
        // Robolectric's showDialog calls only onCreateDialog(int): play Android's onCreateDialog(int, Bundle)
        assertEquals(1, (int) shadowOf(h).getLastShownDialogId());
        // The last shown dialog id is 1, so the picker is built with that id and shown so that its
        // OK button exists.
        DatePickerDialog picker = (DatePickerDialog) h.onCreateDialog(1, null);
        picker.show();
        // The month index 2 is zero-based, so the stored month reads 03.
        picker.updateDate(2023, 2, 7);
        ok(picker);
        ok(d);
        Baby mia = stored("Mia");
        assertTrue(mia.isIscurrent());
        assertEquals("Girl", mia.getGender());
        assertEquals("2023-03-07", mia.getData());
        // Only one row is current after the add, so the previous current baby was cleared.
        assertEquals(1, db.findAllByWhere(Baby.class, "iscurrent=1").size());
        assertEquals(2, db.findAll(Baby.class).size());
        assertEquals("Mia", ((TextView) h.findViewById(R.id.tv_bbName)).getText().toString());
        assertEquals(View.VISIBLE, h.findViewById(R.id.bt_changeBaby).getVisibility());

        h.findViewById(R.id.title_btn_add).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText("");
        ok(d);
        // An empty name is refused with the save_failed toast, and no row is added.
        assertEquals(h.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.findAll(Baby.class).size());
    }

    /**
     * Saves babies with a fixed gender and birth date. Only the one at index cur is marked
     * current, so a cur outside the range leaves none current.
     */
    void seed(int cur, String... names) {
        for (int i = 0; i < names.length; i++) {
            Baby b = new Baby(names[i], "", "Girl", "2021-02-03");
            b.setIscurrent(i == cur);
            db.save(b);
        }
    }

    @Test public void switchBabyFromList() {
        seed(0, "Ann", "Ben");
        rec(stored("Ben").getWhich(), "2024-05-01", "36.5,", 1);
        HistoryAct h = open(R.id.rL_babySetting);
        h.findViewById(R.id.bt_changeBaby).performClick();
        ListView list = h.babySelectList;
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Ben", ((TextView) row.findViewById(R.id.team_singlechat_id_listiteam_message)).getText().toString());
        assertEquals("2021-02-03", ((TextView) row.findViewById(R.id.mes_time)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.team_singlechat_id_listiteam_headicon)).getDrawable());
        String avatar = stored("Ben").getImage();
        // The seed gave an empty image, so this path was filled in by the screens, and the file
        // behind it must exist.
        assertTrue(new File(avatar).exists());
        list.performItemClick(row, 1, 0);
        assertTrue(stored("Ben").isIscurrent());
        assertFalse(stored("Ann").isIscurrent());
        assertEquals("Ben", ((TextView) h.findViewById(R.id.tv_bbName)).getText().toString());
        // Only the second baby has a record, so after switching, the history list shows one day.
        assertEquals(1, ((ListView) h.findViewById(R.id.child_hist)).getAdapter().getCount());
        assertNotNull(((ImageView) h.findViewById(R.id.iv_babyPhoto)).getDrawable());
    }

    /** A finger held on the row past the long-press time, in small steps, then lifted. */
    void longPress(ListView list, int row) {
        // getChildAt counts visible children, so the adapter position is shifted by the first
        // visible one.
        View v = list.getChildAt(row - list.getFirstVisiblePosition());
        float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Main-looper time advances in 50 ms steps until 100 ms past the long-press timeout, so
        // the pending long-press callback fires before the finger lifts.
        for (int i = 0; i * 50 <= ViewConfiguration.getLongPressTimeout() + 100; i++)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        list.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void longPressDeletesBabyAndMovesCurrent() {
        // The second of three babies is current. Deleting it moves current to the first; deleting
        // that one moves it to the last, whose one record then fills the history.
        seed(1, "Ann", "Ben", "Cid");
        rec(stored("Cid").getWhich(), "2024-05-01", "36.5,", 1);
        HistoryAct h = open(R.id.rL_babySetting);
        h.findViewById(R.id.bt_changeBaby).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = h.babySelectList;
        longPress(list, 1);
        assertTrue(db.findAllByWhere(Baby.class, "name='Ben'").isEmpty());
        assertTrue(stored("Ann").isIscurrent());
        assertFalse(stored("Cid").isIscurrent());
        longPress(list, 0);
        assertTrue(db.findAllByWhere(Baby.class, "name='Ann'").isEmpty());
        assertTrue(stored("Cid").isIscurrent());
        assertEquals("Cid", ((TextView) h.findViewById(R.id.tv_bbName)).getText().toString());
        assertEquals(1, ((ListView) h.findViewById(R.id.child_hist)).getAdapter().getCount());
        // Deleting the only baby left is refused: one stored baby and one list row remain.
        longPress(list, 0);
        assertEquals(1, db.findAll(Baby.class).size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test public void photoIsPickedCroppedShownAndSaved() {
        seed(0, "Ann");
        HistoryAct h = open(R.id.rL_babySetting);
        h.findViewById(R.id.iv_babyPhoto).performClick();
        Intent pick = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        // The picked Uri comes back as the pick result, and the screen must forward that same Uri
        // in its crop request.
        shadowOf(h).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        Intent crop = shadowOf(h).getNextStartedActivity();
        assertEquals(image, crop.getData());
        // The crop asks for a 126 by 126 square with a 1:1 aspect.
        assertEquals(126, crop.getIntExtra("outputX", 0));
        assertEquals(126, crop.getIntExtra("outputY", 0));
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        Bitmap square = Bitmap.createBitmap(126, 126, Bitmap.Config.ARGB_8888);
        shadowOf(h).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
        ImageView photo = h.findViewById(R.id.iv_babyPhoto);
        // The cropped bitmap is shown as it is and also written to a file named from the baby's
        // name and id, which decodes again to width 126.
        assertSame(square, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        Baby b = stored("Ann");
        assertEquals("/sdcard/tempreture/Ann" + b.getId() + ".jpg", b.getImage());
        assertEquals(126, BitmapFactory.decodeFile(b.getImage()).getWidth());
    }

    @Test public void aboutFromSettingsAndBack() {
        main = Robolectric.buildActivity(TemperatureActivity.class).setup();
        main.get().findViewById(R.id.bt_setting).performClick();
        SettingsAct s = Robolectric.buildActivity(SettingsAct.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        s.findViewById(R.id.set_about).performClick();
        WebAct w = Robolectric.buildActivity(WebAct.class, shadowOf(s).getNextStartedActivity()).setup().get();
        // The empty language left by reset gives the English page and labels, and service_content
        // stays INVISIBLE on the about page.
        page(w, "about_en", "About", "return");
        assertEquals(View.INVISIBLE, w.findViewById(R.id.service_content).getVisibility());
        w.findViewById(R.id.title_btn_back).performClick();
        assertTrue(w.isFinishing());
    }

    void page(WebAct w, String url, String title, String back) {
        assertEquals("file:///android_asset/html/" + url + ".html", shadowOf(w.webView).getLastLoadedUrl());
        assertEquals(title, w.titleText.getText().toString());
        assertEquals(back, w.backButton.getText().toString());
    }

    @Test public void aboutAndTermsFollowLanguage() {
        // Each case lists language, country, page suffix, about title, terms title and back label.
        // Chinese with TW or HK uses the _hant pages, CN uses no suffix, and a non-Chinese
        // language falls back to _en even with TW as country.
        String[][] cases = {{"zh", "TW", "_hant", "關於", "服務條款", "返回"}, {"zh", "HK", "_hant", "關於", "服務條款", "返回"},
                {"zh", "CN", "", "关于", "服务条款", "返回"}, {"fr", "TW", "_en", "About", "Service Terms", "return"}};
        for (String[] c : cases) {
            TemperatureActivity.language = c[0];
            TemperatureActivity.country = c[1];
            // The statics are read when the activity starts, so a new WebAct is built after each
            // change.
            WebAct w = Robolectric.setupActivity(WebAct.class);
            page(w, "about" + c[2], c[3], c[5]);
            w.serviceTermsView.performClick();
            page(w, "legal" + c[2], c[4], c[5]);
        }
    }
}
