// Stand-in for the app-update library's check builder: fetches the configured version file,
// parses it, asks the checker, reports to the callback and shows the creator's dialog.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;
import org.lzh.framework.updatepluginlib.creator.DialogCreator;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.model.UpdateChecker;
import org.lzh.framework.updatepluginlib.model.UpdateParser;

import java.lang.ref.WeakReference;

public class UpdateBuilder {

    /** Error code for a version file the parser could not read. */
    public static final int ERROR_PARSE = -2;

    private DialogCreator creator;
    private UpdateCheckCB callback;
    private UpdateChecker checker;

    /** A new check using the shared configuration. */
    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public UpdateBuilder updateDialogCreator(DialogCreator creator) {
        this.creator = creator;
        return this;
    }

    public UpdateBuilder checkCB(UpdateCheckCB callback) {
        this.callback = callback;
        return this;
    }

    public UpdateBuilder updateChecker(UpdateChecker checker) {
        this.checker = checker;
        return this;
    }

    /**
     * Runs the check: fetches the version file with the afinal stand-in's GET (off the main thread,
     * reported back on it); a failed fetch reaches the callback with its status code.
     */
    public void check() {
        Tracker.register();
        final UpdateParser parser = UpdateConfig.getConfig().getParser();
        if (callback != null) {
            callback.onCheckStart();
        }
        new FinalHttp().get(UpdateConfig.getConfig().getUrl(), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String body) {
                finish(body, parser);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String text) {
                if (callback != null) {
                    callback.onCheckError(statusCode, text);
                }
            }
        });
    }

    private void finish(String body, UpdateParser parser) {
        Update update;
        try {
            update = parser == null ? null : parser.parse(body);
        } catch (RuntimeException e) {
            update = null;
        }
        if (update == null) {
            if (callback != null) {
                callback.onCheckError(ERROR_PARSE, "version file could not be parsed");
            }
            return;
        }
        boolean offer = checker == null || checker.check(update);
        if (!offer) {
            if (callback != null) {
                callback.noUpdate();
            }
            return;
        }
        if (callback != null) {
            callback.hasUpdate(update);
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
