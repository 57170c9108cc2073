// Stand-in for the app-update library's check callback interface.
package org.lzh.framework.updatepluginlib.b;

import org.lzh.framework.updatepluginlib.d.d;

public interface c {
    /** The check starts. */
    void a();

    /** A newer version is offered (the dialog follows). */
    void a(d update);

    /** No update is offered. */
    void b();

    /** The version file could not be fetched or parsed. */
    void a(int errorCode, String errorMsg);

    /** The user chose cancel in the dialog. */
    void c();

    /** The user chose to ignore this version in the dialog. */
    void b(d update);
}
