// Stand-in for the app-update library's check callback interface.
package org.lzh.framework.updatepluginlib.callback;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateCheckCB {
    /** The check starts. */
    void onCheckStart();

    /** A newer version is offered (the dialog follows). */
    void hasUpdate(Update update);

    /** No update is offered. */
    void noUpdate();

    /** The version file could not be fetched or parsed. */
    void onCheckError(int errorCode, String errorMsg);

    /** The user chose cancel in the dialog. */
    void onUserCancel();

    /** The user chose to ignore this version in the dialog. */
    void onCheckIgnore(Update update);
}
