/*
 * Starts the activity that the manifest marks as launcher under Robolectric and lets its startup
 * settle. It then paints the whole window into a bitmap and saves it as a PNG. Last, it checks
 * that the launcher is the login screen with three login choices visible. Native graphics mode
 * makes the drawing produce real pixels.
 */
package com.norvadex.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part: a phone with Bluetooth LE starts the launcher activity named in the manifest
 * and the screen is written to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void startsTheLauncherActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Bluetooth LE is switched on before launch so that any feature check made at startup sees
        // a capable device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent rather than being named in the test, so the
        // picture shows whatever the manifest really starts.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Two seconds of main-looper time let posted and delayed startup work run before the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "app-start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The checks come after the file is written, so a failing run still leaves a picture to
        // inspect.
        assertEquals(LoginAct.class, launcher);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_login_facebook).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_login_twitter).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skip_login).getVisibility());
    }
}
