// Stand-in for the app-update library's check builder: fetches the configured version file,
// parses it, asks the checker, reports to the callback and shows the creator's dialog.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class a_2 {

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

    /**
     * Runs the check: fetches the version file with the afinal stand-in's GET (off the main thread,
     * reported back on it); a failed fetch reaches the callback with its status code.
     */
    public void b() {
        Tracker.register();
        final org.lzh.framework.updatepluginlib.d.f parser = b_2.a().getParser();
        if (callback != null) {
            callback.a();
        }
        new a.a.a.b_2().a(b_2.a().getUrl(), new a.a.a.e.a_2<String>() {
            @Override
            public void a(String body) {
                finish(body, parser);
            }

            @Override
            public void a(Throwable error, int statusCode, String text) {
                if (callback != null) {
                    callback.a(statusCode, text);
                }
            }
        });
    }

    private void finish(String body, org.lzh.framework.updatepluginlib.d.f parser) {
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
