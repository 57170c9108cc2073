/*
 * Checks that crash reporting is set up at app start only under a Chinese locale. Each case opens
 * the login screen and compares the context held by CrashReport with the application. With no
 * qualifier, Robolectric runs in English.
 */
package com.norvadex.temperature;

import static org.junit.Assert.*;

import android.app.Application;
import com.tencent.bugly.crashreport.CrashReport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Crash reporting starts with the app unless the language is English: it then holds this app's context. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    static boolean appStartsWithCrashReporting() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertFalse(Robolectric.buildActivity(LoginAct.class).setup().get().isFinishing());
        // This is a reference comparison: the report must hold the application object itself.
        return CrashReport.getContext() == app;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void startsForChinese() {
        assertTrue(appStartsWithCrashReporting());
    }

    @Test
    public void notForEnglish() {
        assertFalse(appStartsWithCrashReporting());
    }
}
