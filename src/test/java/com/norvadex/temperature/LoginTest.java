/*
 * Exercises the login screen under Robolectric: the intro pager, which login buttons each locale
 * shows, the skip dialog and platform login. Each launch idles the main looper for two seconds so
 * that delayed work has run before the checks. reset clears every platform account, so a platform
 * logs in only where a test sets one. restore puts back the default locale that one test changes.
 * assertOpensMain checks that the next started activity is the main screen in single-task mode and
 * that login is finishing.
 */
package com.norvadex.temperature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Locale saved = Locale.getDefault();

    @Before
    public void reset() {
        for (String p : new String[] {"QQ", "SinaWeibo", "Twitter", "Facebook"}) {
            ShareSDK.getPlatform(p).setAccount(null, null);
        }
    }

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    private LoginAct launch(Intent intent) {
        LoginAct a = Robolectric.buildActivity(LoginAct.class, intent).setup().get();
        idle();
        return a;
    }

    /**
     * A MAIN/LAUNCHER intent mimics a start from the home screen, without the fromSetting extra.
     */
    private LoginAct launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int resId(View v, boolean background) {
        // Pager pages are read by their background and the dots by their image drawable; the
        // shadow reports which resource each drawable was built from.
        return shadowOf(background ? v.getBackground() : ((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static void assertOpensMain(LoginAct a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TemperatureActivity.class.getName(), next.getComponent().getClassName());
        // the main screen already open comes forward (onNewIntent) instead of a second one
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                next.resolveActivityInfo(a.getPackageManager(), 0).launchMode);
        assertTrue(a.isFinishing());
    }

    private SharedPreferences prefs(LoginAct a, String name) {
        return a.getSharedPreferences(name, 0);
    }

    @Test
    public void introPagesMoveDotAndTip() {
        LoginAct a = launch();
        ViewPager pager = a.findViewById(R.id.whatsnew_viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        int[] pages = {R.drawable.pag01, R.drawable.pag02, R.drawable.pag03};
        int[] tips = {R.string.userTipsOne, R.string.userTipsTwo, R.string.userTipsThree};
        int[] dots = {R.id.dot0, R.id.dot1, R.id.dot2};
        // Pages are visited in the order 1, 2, 0, so the last step moves back and the first page
        // is checked after being left.
        for (int i : new int[] {1, 2, 0}) {
            pager.setCurrentItem(i);
            idle();
            assertEquals(pages[i], resId(adapter.getItem(i).getView(), true));
            assertEquals(a.getString(tips[i]), ((TextView) a.findViewById(R.id.user_tips)).getText().toString());
            for (int d = 0; d < 3; d++) {
                // Only the current page's dot uses page_now; each other dot uses page.
                assertEquals(d == i ? R.drawable.page_now : R.drawable.page, resId(a.findViewById(dots[d]), false));
            }
        }
    }

    @Test
    public void loginButtonsFollowLocale() {
        int[] ids = {R.id.more_login_sina, R.id.more_login_tercent, R.id.more_login_facebook, R.id.more_login_twitter};
        for (Locale l : new Locale[] {Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.US}) {
            Locale.setDefault(l);
            LoginAct a = launch();
            // Only simplified Chinese shows the first two buttons. Traditional Chinese and US both
            // show only the last two.
            boolean cn = l == Locale.SIMPLIFIED_CHINESE;
            for (int i = 0; i < 4; i++) {
                assertEquals(l + " " + i, (i < 2) == cn ? View.VISIBLE : View.GONE,
                        a.findViewById(ids[i]).getVisibility());
            }
        }
    }

    @Test
    public void skipAsksThenStoresEmptyUserAndOpensMain() {
        LoginAct a = launch();
        a.findViewById(R.id.skip_login).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog: nothing starts, login stays open, and
        // isLogin stays false.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertFalse(prefs(a, "isLogin").getBoolean("isLogin", false));

        a.findViewById(R.id.skip_login).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Skipping stores empty strings, not missing values, for the user's name and id.
        assertEquals("", prefs(a, "user").getString("userName", null));
        assertEquals("", prefs(a, "user").getString("userId", null));
        assertOpensMain(a);

        // later launches go straight on, except when opened from the settings screen
        assertOpensMain(launch());
        // The fromSetting extra keeps the screen open even though a user is stored, and skip is
        // still offered.
        LoginAct fromSettings = launch(new Intent().putExtra("fromSetting", true));
        assertNull(shadowOf(fromSettings).getNextStartedActivity());
        assertEquals(View.VISIBLE, fromSettings.findViewById(R.id.skip_login).getVisibility());
    }

    @Test
    public void platformWithAccountLogsInAndOpensMain() {
        ShareSDK.getPlatform("Facebook").setAccount("Ann", "42");
        LoginAct a = launch();
        a.findViewById(R.id.more_login_facebook).performClick();
        idle();
        assertEquals("Ann", prefs(a, "user").getString("userName", null));
        assertEquals("42", prefs(a, "user").getString("userId", null));
        assertTrue(prefs(a, "isLogin").getBoolean("isLogin", false));
        assertOpensMain(a);
        assertNull(shadowOf(a).getNextStartedActivity()); // once, for the user info, not for authorize too
        assertEquals(a.getString(R.string.auth_complete), ShadowToast.getTextOfLatestToast());
        // The whole login shows exactly one toast, the auth_complete one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void platformWithoutAccountStaysAndShowsError() {
        LoginAct a = launch();
        a.findViewById(R.id.more_login_twitter).performClick();
        idle();
        // Without an account nothing is stored, the screen stays open, and auth_error is shown.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertFalse(prefs(a, "isLogin").getBoolean("isLogin", false));
        assertEquals(a.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
    }
}
