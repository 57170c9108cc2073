/*
 * Starts crash reporting when the application is created, but only if the device's default
 * language is not English; isReady starts false.
 */
package com.norvadex.temperature;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;

/**
 * 应用启动类
 *
 */
public class MyApplication extends Application {
    public static boolean isReady = false;

    @Override
    public void onCreate() {
        if (!Locale.getDefault().getLanguage().equals("en")) {
            CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
        }
        super.onCreate();
    }
}
