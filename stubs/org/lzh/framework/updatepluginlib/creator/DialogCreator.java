// Stand-in for the app-update library's dialog creator: subclasses build the dialog, and call the
// three choices (update, ignore, cancel) from its buttons.
package org.lzh.framework.updatepluginlib.creator;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.lzh.framework.updatepluginlib.callback.UpdateCheckCB;
import org.lzh.framework.updatepluginlib.model.Update;

public abstract class DialogCreator {

    private Activity activity;
    private UpdateCheckCB callback;

    /** Builds (does not show) the dialog offering update over activity. */
    public abstract Dialog create(Update update, Activity activity);

    /** Called by the library: builds the dialog, shows it, and remembers where the choices go. */
    public final Dialog show(Update update, Activity activity, UpdateCheckCB callback) {
        this.activity = activity;
        this.callback = callback;
        Dialog dialog = create(update, activity);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    /** The user chose to update: opens the update's url with ACTION_VIEW. */
    protected final void chooseUpdate(Update update) {
        if (activity == null || update == null || update.getUpdateUrl() == null || update.getUpdateUrl().isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUpdateUrl()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing can open the url; the choice is dropped.
        }
    }

    /** The user chose to ignore this version. */
    protected final void chooseIgnore(Update update) {
        if (callback != null) {
            callback.onCheckIgnore(update);
        }
    }

    /** The user chose cancel. */
    protected final void chooseCancel() {
        if (callback != null) {
            callback.onUserCancel();
        }
    }
}
