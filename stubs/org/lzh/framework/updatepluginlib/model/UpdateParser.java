// Stand-in for the app-update library's parser interface: version file text -> Update.
package org.lzh.framework.updatepluginlib.model;

public interface UpdateParser {
    /** Returns the update read from json, or null when it cannot be read. */
    Update parse(String json);
}
