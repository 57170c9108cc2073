// Stand-in for the app-update library's shared configuration (where to check, how to parse the answer).
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.model.UpdateParser;

public class UpdateConfig {

    private static final UpdateConfig SHARED = new UpdateConfig();

    private volatile String url;
    private volatile UpdateParser parser;

    /** The one configuration shared by every check. */
    public static UpdateConfig getConfig() {
        return SHARED;
    }

    /** Sets the address of the version file. */
    public UpdateConfig url(String url) {
        this.url = url;
        return this;
    }

    /** Sets the parser that turns the version file into an update. */
    public UpdateConfig jsonParser(UpdateParser parser) {
        this.parser = parser;
        return this;
    }

    String getUrl() {
        return url;
    }

    UpdateParser getParser() {
        return parser;
    }
}
