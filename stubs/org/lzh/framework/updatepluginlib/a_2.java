// Stand-in for the app-update library's check builder: fetches the configured version file,
// parses it, asks the checker, reports to the callback and shows the creator's dialog.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class a_2 {

    /** Error code for a version file that could not be fetched (no url, network failure). */
    public static final int ERROR_FETCH = -1;
    /** Error code for a version file the parser could not read. */
    public static final int ERROR_PARSE = -2;

    private org.lzh.framework.updatepluginlib.c.a creator;
    private org.lzh.framework.updatepluginlib.b.c callback;
    private org.lzh.framework.updatepluginlib.d.e checker;

    /** A new check using the shared configuration. */
    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(org.lzh.framework.updatepluginlib.c.a creator) {
        this.creator = creator;
        return this;
    }

    public a_2 a(org.lzh.framework.updatepluginlib.b.c callback) {
        this.callback = callback;
        return this;
    }

    public a_2 a(org.lzh.framework.updatepluginlib.d.e checker) {
        this.checker = checker;
        return this;
    }

    /** Runs the check: fetches off the main thread, reports back on it. */
    public void b() {
        Tracker.register();
        final String url = b_2.a().getUrl();
        final org.lzh.framework.updatepluginlib.d.f parser = b_2.a().getParser();
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            callback.a();
        }
        Thread worker = new Thread(() -> {
            String body = null;
            int code = 0;
            String msg = null;
            try {
                body = fetch(url);
            } catch (HttpError e) {
                code = e.code;
                msg = e.getMessage();
            } catch (Exception e) {
                code = ERROR_FETCH;
                msg = String.valueOf(e);
            }
            final String text = body;
            final int errorCode = code;
            final String errorMsg = msg;
            main.post(() -> finish(text, errorCode, errorMsg, parser));
        }, "update-check");
        worker.setDaemon(true);
        worker.start();
    }

    private void finish(String body, int errorCode, String errorMsg, org.lzh.framework.updatepluginlib.d.f parser) {
        if (body == null) {
            if (callback != null) {
                callback.a(errorCode, errorMsg);
            }
            return;
        }
        org.lzh.framework.updatepluginlib.d.d update;
        try {
            update = parser == null ? null : parser.a(body);
        } catch (RuntimeException e) {
            update = null;
        }
        if (update == null) {
            if (callback != null) {
                callback.a(ERROR_PARSE, "version file could not be parsed");
            }
            return;
        }
        boolean offer = checker == null || checker.a(update);
        if (!offer) {
            if (callback != null) {
                callback.b();
            }
            return;
        }
        if (callback != null) {
            callback.a(update);
        }
        Activity activity = Tracker.current();
        if (creator != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            creator.show(update, activity, callback);
        }
    }

    private static String fetch(String address) throws IOException {
        if (address == null) {
            throw new IOException("no version file url configured");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpError(code, "HTTP " + code + " from " + address);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static final class HttpError extends IOException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Remembers the most recently started or resumed activity of the running application. */
    private static final class Tracker implements Application.ActivityLifecycleCallbacks {
        private static WeakReference<Application> registered = new WeakReference<>(null);
        private static WeakReference<Activity> current = new WeakReference<>(null);

        static synchronized void register() {
            Application app = ActivityThread.currentApplication();
            if (app == null || app == registered.get()) {
                return;
            }
            app.registerActivityLifecycleCallbacks(new Tracker());
            registered = new WeakReference<>(app);
            current = new WeakReference<>(null);
        }

        static synchronized Activity current() {
            return current.get();
        }

        private static synchronized void remember(Activity activity) {
            current = new WeakReference<>(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            remember(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            remember(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (Tracker.class) {
                if (current.get() == activity) {
                    current = new WeakReference<>(null);
                }
            }
        }
    }
}
