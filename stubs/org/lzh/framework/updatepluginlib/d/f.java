// Stand-in for the app-update library's parser interface: version file text -> Update.
package org.lzh.framework.updatepluginlib.d;

public interface f {
    /** Returns the update read from json, or null when it cannot be read. */
    d a(String json);
}
